/*
 * Retrofit endpoints under ma/user and ma/config, each emitting an RxJava Observable of
 * ApiResponse; only getMessage takes parameters, and both are sent as query strings.
 */
package com.calvidor.goe.network.api;

import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.model.CommonConfig;
import com.calvidor.goe.network.model.FcvUser;
import com.calvidor.goe.network.model.BabyMessage;
import com.calvidor.goe.network.user.UserBean;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Separate from com.calvidor.goe.network.user.UserApi, which FeedManager uses.
 */
public interface UserApi {

    @GET("ma/user/getMsg")
    Observable<ApiResponse<BabyMessage>> getMessage(@Query("babyId") String babyId, @Query("originalVc") String originalVc);

    /**
     * No parameters are declared, so Retrofit sends this POST with an empty body.
     */
    @POST("ma/user/registerRongCloud")
    Observable<ApiResponse<UserBean>> registerRongCloud();

    @GET("ma/user/fcvList")
    Observable<ApiResponse<List<FcvUser>>> getFcvList();

    @GET("ma/config/common")
    Observable<ApiResponse<CommonConfig>> getCommonConfig();
}
