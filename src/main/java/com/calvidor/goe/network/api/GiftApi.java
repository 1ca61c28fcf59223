/*
 * Retrofit endpoints for gifts: sendGift posts the form fields code, toUserId and scene and emits
 * through RxJava, while getGiftList returns a Call the caller executes and yields GiftList without
 * the ApiResponse wrapper.
 */
package com.calvidor.goe.network.api;

import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.model.GiftList;
import com.calvidor.goe.network.model.GiftSendResult;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface GiftApi {

    //发送礼物
    @FormUrlEncoded
    @POST("ma/gift/send")
    Observable<ApiResponse<GiftSendResult>> sendGift(@Field("code") int code, @Field("toUserId") String toUserId, @Field("scene") String scene);

    //获取礼物列表
    @GET("ma/gift/list")
    Call<GiftList> getGiftList();
}
