/*
 * Lets a caller choose which request of a service interface to make, typed by its payload R.
 */
package com.calvidor.goe.utils.function;

import com.calvidor.goe.network.model.ApiResponse;

import io.reactivex.Observable;

/**
 * Turns a service into the request that NetworkBoundResource runs.
 */
public interface ResultMapper<T, R> {
    Observable<ApiResponse<R>> apply(T service);
}
