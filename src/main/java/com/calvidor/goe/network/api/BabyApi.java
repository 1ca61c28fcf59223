/*
 * Retrofit endpoints for the baby list, the quality flag, per-user info and the user feed; callers
 * run the Call methods directly and the Observable ones through the RxJava adapter that ApiClient
 * registers.
 */
package com.calvidor.goe.network.api;

import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.model.Baby;
import com.calvidor.goe.network.model.BabyInfo;
import com.calvidor.goe.network.model.FeedBaby;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BabyApi {

    @GET("ma/baby/list")
    Call<ApiResponse<List<Baby>>> getBabyList();

    @GET("ma/baby/quality")
    Observable<ApiResponse<Boolean>> getBabyQuality();

    @GET("ma/baby/info")
    Call<ApiResponse<BabyInfo>> getBabyInfo(@Query("userId") String uid);

    @GET("ma/user/feed")
    Observable<ApiResponse<List<FeedBaby>>> getUserFeed();

}
