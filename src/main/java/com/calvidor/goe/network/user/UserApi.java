/*
 * Retrofit declarations for account, profile, presence, matching and payment calls, with relative
 * paths resolved against the client's base URL. Form-encoded methods send each @Field as a form
 * parameter. Call methods run when the caller executes or enqueues them, and Observable methods
 * run when subscribed. Most replies are wrapped in ApiResponse, except sendFeedback, which returns
 * the raw body, and signOut, which returns SignOutResult directly.
 */
package com.calvidor.goe.network.user;

import com.calvidor.goe.core.manager.bean.BillingStatus;
import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.model.Baby;
import com.calvidor.goe.network.model.Balance;
import com.calvidor.goe.network.model.Currency;
import com.calvidor.goe.network.model.LikeMeItem;
import com.calvidor.goe.network.model.NearbyUser;
import com.calvidor.goe.network.model.PayConfig;
import com.calvidor.goe.network.model.RecUser;
import com.calvidor.goe.network.model.SignOutResult;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.HashMap;
import java.util.List;

public interface UserApi {

    @FormUrlEncoded
    @POST("ma/user/login")
    Call<ApiResponse<UserBean>> login(@Field("userId") String userId, @Field("password") String pwd);

    @FormUrlEncoded
    @POST("ma/user/bind")
    Call<ApiResponse<UserBean>> bindAccount(@Field("loginType") String loginType, @Field("thirdPlatformUserId") String userId, @Field("verifyToken") String token);

    @FormUrlEncoded
    @PATCH("ma/user")
    Call<ApiResponse<UserBean>> updateUser(@Field("avatar") String url, @Field("nickName") String newName);

    /**
     * The boolean is sent as the text true or false.
     */
    @FormUrlEncoded
    @POST("ma/user/heart")
    Call<ApiResponse> sendHeart(@Field("userStatus") String userStatus, @Field("isFirst") boolean isFirst);

    /**
     * Typed as Object, so Gson leaves the data as generic maps and lists.
     */
    @GET("ma/user/rec")
    Observable<ApiResponse<Object>> getRecUsers();

    @GET("ma/user/recList")
    Observable<ApiResponse<List<RecUser>>> getRecList();

    @GET("ma/user/paid")
    Observable<ApiResponse<BillingStatus>> getPaidStatus();

    @FormUrlEncoded
    @POST("ma/user/feedback")
    Call<ResponseBody> sendFeedback(@Field("email") String email, @Field("content") String content);

    @GET("ma/user/coinLeft")
    Call<ApiResponse<Balance>> getCoinLeft();

    /**
     * A POST with no body, unlike getUserInfo, which names the user by userId.
     */
    @POST("ma/user")
    Call<ApiResponse<UserBean>> getUser();

    @FormUrlEncoded
    @POST("ma/user/userInfo")
    Call<ApiResponse<UserBean>> getUserInfo(@Field("userId") String userId);

    @GET("ma/user/chatBabys")
    Call<ApiResponse<List<Baby>>> getChatBabys();

    @GET("ma/user/nearby")
    Call<ApiResponse<List<NearbyUser>>> getNearbyUsers();

    @GET("ma/user/likeMeList")
    Call<ApiResponse<List<LikeMeItem>>> getLikeMeList();

    @GET("ma/pay/config")
    Call<ApiResponse<PayConfig>> getPayConfig(@Query("currency") String currency);

    @GET("ma/pay/currency/list")
    Call<ApiResponse<List<Currency>>> getCurrencyList(@Query("payType") String payType, @Query("currency") String currency);

    @GET("ma/pay/currency/payScene")
    Observable<ApiResponse<List<Currency>>> getCurrencyByScene(@Query("payScene") String payScene, @Query("currency") String currency);

    @POST("ma/user/signOut")
    Call<SignOutResult> signOut();

    /**
     * uids is a single form value, so several ids must already be joined into one string. The
     * reply maps strings to strings.
     */
    @FormUrlEncoded
    @POST("ma/user/statusList")
    Call<ApiResponse<HashMap<String, String>>> getStatusList(@Field("uids") String uids);

    @GET("ma/config/cloudConfig")
    Call<ApiResponse<String>> getCloudConfig();
}
