package com.calvidor.goe.network.api;

import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.model.CodaOrder;
import com.calvidor.goe.network.model.MiddleEastOrder;
import com.calvidor.goe.network.model.PaymentOrder;
import com.calvidor.goe.network.model.PayssionOrder;
import com.calvidor.goe.network.model.Subscription;

import k.y.l;
import k.y.q;

/**
 * The three create...Order calls take the same four fields: productId, currency, appsflyerId and
 * advertisingId.
 */
public interface PayApi {

    @k.y.e_2("ma/pay/google/subscription/current")
    k.b_2<ApiResponse<Subscription>> getCurrentSubscription();

    //谷歌内支付，订单校验
    @k.y.d_2
    @l("ma/pay/google")
    k.b_2<ApiResponse<Object>> verifyGooglePurchase(@k.y.b_2("signature") String signature, @k.y.b_2("originalJson") String data, @k.y.b_2("appsflyerId") String afId,  @k.y.b_2("advertisingId") String adId);

    //谷歌自动续费
    @k.y.d_2
    @l("ma/pay/google/subscribe")
    k.b_2<ApiResponse<Object>> subscribeGoogle(@k.y.b_2("signature") String signature, @k.y.b_2("originalJson") String data, @k.y.b_2("appsflyerId") String afId, @k.y.b_2("gaid") String gaid, @k.y.b_2("advertisingId") String adId);



    //创建中东快捷支付订单
    @k.y.d_2
    @l("ma/pay/mep")
    k.b_2<ApiResponse<PaymentOrder>> createMepOrder(@k.y.b_2("productId") String productId, @k.y.b_2("currency") String currency, @k.y.b_2("appsflyerId") String afId, @k.y.b_2("advertisingId") String adId);

    //查询中东快捷支付订单
    @k.y.e_2("ma/pay/middleEastPay/order")
    k.b_2<ApiResponse<MiddleEastOrder>> getMiddleEastOrder(@q("orderId") String transactionId);



    @k.y.d_2
    @l("ma/pay/payssion")
    k.b_2<ApiResponse<PaymentOrder>> createPayssionOrder(@k.y.b_2("productId") String productId, @k.y.b_2("currency") String currency, @k.y.b_2("appsflyerId") String afId, @k.y.b_2("advertisingId") String adId);

    @k.y.e_2("ma/pay/payssion/order")
    k.b_2<ApiResponse<PayssionOrder>> getPayssionOrder(@q("orderId") String transactionId);





    //创建coda支付订单
    @k.y.d_2
    @l("ma/pay/coda")
    k.b_2<ApiResponse<PaymentOrder>> createCodaOrder(@k.y.b_2("productId") String productId, @k.y.b_2("currency") String currency, @k.y.b_2("appsflyerId") String afId, @k.y.b_2("advertisingId") String adId);

    //查询coda支付订单
    @k.y.e_2("ma/pay/coda/order")
    k.b_2<ApiResponse<CodaOrder>> getCodaOrder(@q("orderId") String transactionId);

}
