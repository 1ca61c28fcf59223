package com.calvidor.goe.network.api;

import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.model.GiftList;
import com.calvidor.goe.network.model.GiftSendResult;

import k.y.l;

/**
 * getGiftList returns GiftList directly, not wrapped in ApiResponse, so ApiResponse success checks
 * do not apply to it.
 */
public interface GiftApi {

    //发送礼物
    @k.y.d_2
    @l("ma/gift/send")
    f.a.e_2<ApiResponse<GiftSendResult>> sendGift(@k.y.b_2("code") int code, @k.y.b_2("toUserId") String toUserId, @k.y.b_2("scene") String scene);

    //获取礼物列表
    @k.y.e_2("ma/gift/list")
    k.b_2<GiftList> getGiftList();
}
