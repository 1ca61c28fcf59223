package com.calvidor.goe.network;

/**
 * Checked exception built from a response code and a message.
 */
public class ApiException extends Exception {
    public ApiException(int code,String msg) {
        super();
    }
}
