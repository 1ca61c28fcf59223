/*
 * Retrofit endpoints for payments: reading the current store subscription, verifying in-app
 * purchases and subscriptions by signature and original JSON, and creating and looking up orders
 * on three further payment channels. Every method returns a Call that the caller executes. Through
 * ApiClient, a non-2xx status fails that Call with an IOException instead of returning a response.
 */
package com.calvidor.goe.network.api;

import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.model.CodaOrder;
import com.calvidor.goe.network.model.MiddleEastOrder;
import com.calvidor.goe.network.model.PaymentOrder;
import com.calvidor.goe.network.model.PayssionOrder;
import com.calvidor.goe.network.model.Subscription;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PayApi {

    /**
     * A GET with no parameters; the subscription is returned in ApiResponse.data.
     */
    @GET("ma/pay/google/subscription/current")
    Call<ApiResponse<Subscription>> getCurrentSubscription();

    //谷歌内支付，订单校验
    @FormUrlEncoded
    @POST("ma/pay/google")
    Call<ApiResponse<Object>> verifyGooglePurchase(@Field("signature") String signature, @Field("originalJson") String data, @Field("appsflyerId") String afId,  @Field("advertisingId") String adId);

    //谷歌自动续费
    @FormUrlEncoded
    @POST("ma/pay/google/subscribe")
    Call<ApiResponse<Object>> subscribeGoogle(@Field("signature") String signature, @Field("originalJson") String data, @Field("appsflyerId") String afId, @Field("gaid") String gaid, @Field("advertisingId") String adId);



    //创建中东快捷支付订单
    @FormUrlEncoded
    @POST("ma/pay/mep")
    Call<ApiResponse<PaymentOrder>> createMepOrder(@Field("productId") String productId, @Field("currency") String currency, @Field("appsflyerId") String afId, @Field("advertisingId") String adId);

    //查询中东快捷支付订单
    @GET("ma/pay/middleEastPay/order")
    Call<ApiResponse<MiddleEastOrder>> getMiddleEastOrder(@Query("orderId") String transactionId);



    /**
     * Takes the same four form fields as the other create-order calls, product, currency and the
     * two id fields, and replies with a PaymentOrder.
     */
    @FormUrlEncoded
    @POST("ma/pay/payssion")
    Call<ApiResponse<PaymentOrder>> createPayssionOrder(@Field("productId") String productId, @Field("currency") String currency, @Field("appsflyerId") String afId, @Field("advertisingId") String adId);

    /**
     * The Java parameter transactionId is sent under the query key orderId, as in the other lookup
     * calls.
     */
    @GET("ma/pay/payssion/order")
    Call<ApiResponse<PayssionOrder>> getPayssionOrder(@Query("orderId") String transactionId);





    //创建coda支付订单
    @FormUrlEncoded
    @POST("ma/pay/coda")
    Call<ApiResponse<PaymentOrder>> createCodaOrder(@Field("productId") String productId, @Field("currency") String currency, @Field("appsflyerId") String afId, @Field("advertisingId") String adId);

    //查询coda支付订单
    @GET("ma/pay/coda/order")
    Call<ApiResponse<CodaOrder>> getCodaOrder(@Query("orderId") String transactionId);

}
