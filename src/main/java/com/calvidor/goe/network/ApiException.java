/*
 * Checked exception that carries an integer code alongside its message.
 */
package com.calvidor.goe.network;

public class ApiException extends Exception {
    public final int code;

    public ApiException(int code,String msg) {
        super(msg);
        this.code = code;
    }
}
