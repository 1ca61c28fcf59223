/*
 * One Retrofit endpoint that posts a like for a baby, sending babyId as a form field and emitting
 * an untyped ApiResponse.
 */
package com.calvidor.goe.network.api;

import com.calvidor.goe.network.model.ApiResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MatchApi {

    //用户点赞
    @FormUrlEncoded
    @POST("ma/match/like")
    Observable<ApiResponse> like(@Field("babyId") long babyId);

}
