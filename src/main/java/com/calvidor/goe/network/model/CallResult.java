/*
 * Each predicate tests one code, so for codes 0 to 4 exactly one of them holds and for any other
 * code none does; info carries the CallInfo.
 */
package com.calvidor.goe.network.model;

/**
 * The answer of chat/call. code: 0 placed, 1 peer offline, 2 peer busy, 3 timed out, 4 to retry.
 */
public class CallResult {
    public int code;
    public String msg;
    public CallInfo info;

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isPeerOffline() {
        return code == 1;
    }

    public boolean isPeerBusy() {
        return code == 2;
    }

    public boolean isTimeout() {
        return code == 3;
    }

    public boolean isRetryable() {
        return code == 4;
    }
}
