/*
 * Generic over the payload type; RequestHelper hands data on only when isSuccess holds.
 */
package com.calvidor.goe.network.model;

/**
 * The backend's answer: code 0 is success, data the payload.
 */
public class ApiResponse<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }
}
