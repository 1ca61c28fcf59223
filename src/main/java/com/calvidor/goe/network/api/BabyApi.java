package com.calvidor.goe.network.api;

import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.model.Baby;
import com.calvidor.goe.network.model.BabyInfo;
import com.calvidor.goe.network.model.BabyInfo2;

import java.util.List;

import k.y.q;

/**
 * Paths are relative to ApiClient.baseUrl; obtain instances through ApiClient.create.
 */
public interface BabyApi {

    @k.y.e_2("ma/baby/list")
    k.b_2<ApiResponse<List<Baby>>> getBabyList();

    @k.y.e_2("ma/baby/quality")
    f.a.e_2<ApiResponse<Boolean>> getBabyQuality();

    /**
     * The uid argument is sent under the name userId.
     */
    @k.y.e_2("ma/baby/info")
    k.b_2<ApiResponse<BabyInfo>> getBabyInfo(@q("userId") String uid);

    @k.y.e_2("ma/user/feed")
    f.a.e_2<ApiResponse<List<BabyInfo2>>> getUserFeed();

}
