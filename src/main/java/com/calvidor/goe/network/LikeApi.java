/*
 * Sends MatchApi.like for a baby id: the call runs on an IO thread, and its answer is observed on
 * the main thread and handed to an EmptyObserver.
 */
package com.calvidor.goe.network;

import com.calvidor.goe.network.api.MatchApi;
import com.calvidor.goe.network.model.ApiResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Likes a baby on the server; only whether it went through matters, and nothing waits for it.
 */
public class LikeApi {

    public static void like(long babyId) {
        ApiClient.create(MatchApi.class).like(babyId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<ApiResponse>());
    }
}
