/*
 * Holds the feed's list of babies and fills it from the user-feed endpoint, loading more when a
 * bound position nears the end. Results arrive on the main thread. Success appends to the list,
 * clearing it first on a refresh, and posts true on loadResult; any failure posts false and leaves
 * the list as it was. A loading flag is set at the start of each request and cleared in both
 * outcomes, which keeps loadMoreIfNeeded from stacking requests.
 */
package com.calvidor.goe.ui.babyfeed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.EmptyObserver;
import com.calvidor.goe.network.api.BabyApi;
import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.model.FeedBaby;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class BabyListViewModel extends ViewModel {
    private MutableLiveData<Boolean> loadResult = new MutableLiveData<>();
    private final ArrayList<FeedBaby> babies = new ArrayList<>();
    private boolean loading;

    /**
     * Returns -1 for any position outside the list, including every position while it is empty.
     */
    public final long getBabyIdAt(int position) {
        if (position >= 0 && position < this.babies.size()) {
            return this.babies.get(position).getId();
        }
        return -1L;
    }

    public final ArrayList<FeedBaby> getBabies() {
        return this.babies;
    }

    public final MutableLiveData<Boolean> getLoadResult() {
        return this.loadResult;
    }

    public final void onBindItem(int position) {
    }

    /**
     * Starts an appending load once the bound position reaches the last two items, unless a load
     * is on its way. With 10 babies, positions 8 and 9 trigger it. An empty list triggers it for
     * any position.
     */
    public final void loadMoreIfNeeded(int position) {
        if (!loading && position >= this.babies.size() - 2) {
            loadBabies(false);
        }
    }

    /**
     * The loading flag is set here but not checked; only loadMoreIfNeeded checks it before
     * calling.
     */
    public final void loadBabies(final boolean refresh) {
        loading = true;
        BabyApi babyApi = ApiClient.create(BabyApi.class);
        Intrinsics.checkNotNullExpressionValue(babyApi, "ApiClient.create(BabyApi.class)");
        babyApi.getUserFeed().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new EmptyObserver<ApiResponse<List<FeedBaby>>>() {
            @Override
            public void onNext(ApiResponse<List<FeedBaby>> apiResponse) {
                Intrinsics.checkNotNullParameter(apiResponse, "t");
                super.onNext(apiResponse);
                loading = false;
                if (apiResponse.isSuccess()) {
                    List<FeedBaby> list = apiResponse.data;
                    if (list != null) {
                        // Clearing happens only once new data is in hand, so a failed refresh
                        // keeps the old items.
                        if (refresh) {
                            BabyListViewModel.this.getBabies().clear();
                        }
                        BabyListViewModel.this.getBabies().addAll(list);
                        BabyListViewModel.this.getLoadResult().postValue(true);
                        return;
                    }
                }
                // An unsuccessful response, or one with null data, is routed to onError, so
                // observers see false for it just as for a network failure.
                onError(new Throwable("server response error"));
            }

            @Override
            public void onError(Throwable e) {
                Intrinsics.checkNotNullParameter(e, "e");
                super.onError(e);
                loading = false;
                BabyListViewModel.this.getLoadResult().postValue(false);
            }
        });
    }
}
