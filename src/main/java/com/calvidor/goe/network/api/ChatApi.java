package com.calvidor.goe.network.api;

import com.calvidor.goe.network.model.AcceptResult;
import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.model.CallResult;

import k.y.l;
import k.y.q;

/**
 * callChat and acceptChat return their own result types, not ApiResponse. The other calls return
 * ApiResponse.
 */
public interface ChatApi {

    //call
    @k.y.d_2
    @l("ma/chat/call")
    f.a.e_2<CallResult> callChat(@k.y.b_2("toId") long toUid, @k.y.b_2("exchangeId") String exchangeId, @k.y.b_2("scene") String scene);

    //refuse
    @k.y.d_2
    @l("ma/chat/refuse")
    f.a.e_2<ApiResponse> refuseChat(@k.y.b_2("chatId") String chatId);

    //cancel
    @k.y.d_2
    @l("ma/chat/cancel")
    f.a.e_2<ApiResponse> cancelChat(@k.y.b_2("chatId") String chatId, @k.y.b_2("isExchange") int isExchange, @k.y.b_2("reason") String reason);

    //评价通话
    @k.y.d_2
    @l("ma/chat/rate")
    f.a.e_2<ApiResponse> rateChat(@k.y.b_2("chatId") String chatId, @k.y.b_2("evaluation") String evaluation);



    //交换视频
    @k.y.d_2
    @l("ma/chat/exchange")
    f.a.e_2<ApiResponse<ExchangeResult>> exchangeChat(@k.y.b_2("exchangeId") String exchangeId, @k.y.b_2("isForeground") boolean isForeground);

    //join
    @k.y.d_2
    @l("ma/chat/join")
    f.a.e_2<ApiResponse> joinChat(@k.y.b_2("chatId") String chatId);

    //上报接收到视频
    @k.y.e_2("ma/user/video")
    f.a.e_2<ApiResponse> getVideo(@q("chatId") String chatId, @q("babyId") String babyId);

    //accept
    @k.y.d_2
    @l("ma/chat/accept")
    f.a.e_2<AcceptResult> acceptChat(@k.y.b_2("chatId") String chatId);

    //validate
    @k.y.e_2("ma/chat/validate")
    f.a.e_2<ApiResponse<Boolean>> validateChat(@q("chatId") String chatId);

}
