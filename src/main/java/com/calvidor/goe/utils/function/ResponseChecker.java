/*
 * Lets a caller decide, for each response type, when a request has failed.
 */
package com.calvidor.goe.utils.function;

/**
 * True when the response counts as a failure.
 */
public interface ResponseChecker<T> {
    boolean check(T response);
}
