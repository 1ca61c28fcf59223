package com.calvidor.goe.network.api;

import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.model.CommonConfig;
import com.calvidor.goe.network.model.FcvUser;
import com.calvidor.goe.network.model.Message2;
import com.calvidor.goe.network.user.UserBean;

import java.util.List;

import k.y.l;
import k.y.q;

/**
 * Separate from com.calvidor.goe.network.user.UserApi, which FeedManager uses.
 */
public interface UserApi {

    /**
     * babyId is sent as a string here, while MatchApi.like sends it as a long.
     */
    @k.y.e_2("ma/user/getMsg")
    f.a.e_2<ApiResponse<Message2>> getMessage(@q("babyId") String babyId, @q("originalVc") String originalVc);

    @l("ma/user/registerRongCloud")
    f.a.e_2<ApiResponse<UserBean>> registerRongCloud();

    @k.y.e_2("ma/user/fcvList")
    f.a.e_2<ApiResponse<List<FcvUser>>> getFcvList();

    @k.y.e_2("ma/config/common")
    f.a.e_2<ApiResponse<CommonConfig>> getCommonConfig();
}
