package com.calvidor.goe.network.api;

import com.calvidor.goe.network.model.ApiResponse;

import k.y.l;

/**
 * Returns an ApiResponse with no data type; only its status is available.
 */
public interface MatchApi {

    //用户点赞
    @k.y.d_2
    @l("ma/match/like")
    f.a.e_2<ApiResponse> like(@k.y.b_2("babyId") long babyId);

}
