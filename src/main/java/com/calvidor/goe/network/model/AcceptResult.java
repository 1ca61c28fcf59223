/*
 * Any code other than 0 or 2 makes both isSuccess and isBusy false; info carries the CallInfo.
 */
package com.calvidor.goe.network.model;

/**
 * The answer of chat/accept. code: 0 accepted, 2 busy.
 */
public class AcceptResult {
    public int code;
    public String msg;
    public CallInfo info;

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isBusy() {
        return code == 2;
    }
}
