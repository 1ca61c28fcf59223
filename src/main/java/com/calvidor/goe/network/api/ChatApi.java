/*
 * Retrofit endpoints for the chat flow: placing, accepting, joining, refusing, cancelling and
 * rating a chat, exchanging and validating it, and reporting a received video. Each returns an
 * RxJava Observable. The POSTs are form-encoded, so every argument goes out as a form field named
 * by its annotation, and the two GETs send query parameters.
 */
package com.calvidor.goe.network.api;

import com.calvidor.goe.network.model.AcceptResult;
import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.model.CallResult;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * callChat and acceptChat emit their own result types instead of an ApiResponse wrapper; the other
 * methods use ApiResponse, left raw except in exchangeChat and validateChat.
 */
public interface ChatApi {

    //call
    @FormUrlEncoded
    @POST("ma/chat/call")
    Observable<CallResult> callChat(@Field("toId") long toUid, @Field("exchangeId") String exchangeId, @Field("scene") String scene);

    //refuse
    @FormUrlEncoded
    @POST("ma/chat/refuse")
    Observable<ApiResponse> refuseChat(@Field("chatId") String chatId);

    //cancel
    @FormUrlEncoded
    @POST("ma/chat/cancel")
    Observable<ApiResponse> cancelChat(@Field("chatId") String chatId, @Field("isExchange") int isExchange, @Field("reason") String reason);

    //评价通话
    @FormUrlEncoded
    @POST("ma/chat/rate")
    Observable<ApiResponse> rateChat(@Field("chatId") String chatId, @Field("evaluation") String evaluation);



    //交换视频
    @FormUrlEncoded
    @POST("ma/chat/exchange")
    Observable<ApiResponse<ExchangeResult>> exchangeChat(@Field("exchangeId") String exchangeId, @Field("isForeground") boolean isForeground);

    //join
    @FormUrlEncoded
    @POST("ma/chat/join")
    Observable<ApiResponse> joinChat(@Field("chatId") String chatId);

    //上报接收到视频
    @GET("ma/user/video")
    Observable<ApiResponse> getVideo(@Query("chatId") String chatId, @Query("babyId") String babyId);

    //accept
    @FormUrlEncoded
    @POST("ma/chat/accept")
    Observable<AcceptResult> acceptChat(@Field("chatId") String chatId);

    //validate
    @GET("ma/chat/validate")
    Observable<ApiResponse<Boolean>> validateChat(@Query("chatId") String chatId);

}
