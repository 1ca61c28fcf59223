package com.calvidor.goe.ui.babyfeed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.EmptyObserver;
import com.calvidor.goe.network.api.BabyApi;
import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.model.BabyInfo2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the feed list and posts true or false on loadResult after each fetch.
 */
public final class BabyListViewModel extends ViewModel {
    private MutableLiveData<Boolean> loadResult = new MutableLiveData<>();
    private final ArrayList<BabyInfo2> babies = new ArrayList();
    private boolean loading;

    /**
     * Out-of-range positions return -1 instead of throwing.
     */
    public final long getBabyIdAt(int position) {
        if (position >= 0 && position < this.babies.size()) {
            return ((BabyInfo2) this.babies.get(position)).getId();
        }
        return -1L;
    }

    /**
     * Returns the backing list itself, so callers see later appends and clears.
     */
    public final ArrayList<BabyInfo2> getBabies() {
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
     * With refresh set, the list is cleared only after a successful response, so a failed refresh
     * keeps the old items. A non-success response or null data takes the error path and posts
     * false.
     */
    public final void loadBabies(final boolean refresh) {
        loading = true;
        BabyApi babyApi = (BabyApi) ApiClient.create(BabyApi.class);
        Intrinsics.checkNotNullExpressionValue(babyApi, "RequestClient.getApi(BabyApi::class.java)");
        babyApi.getUserFeed().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new EmptyObserver<ApiResponse<List<BabyInfo2>>>() {
            @Override
            public void onNext(ApiResponse<List<BabyInfo2>> apiResponse) {
                Intrinsics.checkNotNullParameter(apiResponse, "t");
                super.onNext(apiResponse);
                loading = false;
                ArrayList arrayList = new ArrayList();
                if (apiResponse.isSuccess()) {
                    List list = (List) apiResponse.data;
                    if (list != null) {
                        if (refresh) {
                            BabyListViewModel.this.getBabies().clear();
                        }
                        BabyListViewModel.this.getBabies().addAll(list);
                        BabyListViewModel.this.getLoadResult().postValue(Boolean.valueOf(true));
                        return;
                    }
                }
                onError(new Throwable("server response error"));
            }

            @Override
            public void onError(Throwable e) {
                Intrinsics.checkNotNullParameter(e, "e");
                super.onError(e);
                loading = false;
                BabyListViewModel.this.getLoadResult().postValue(Boolean.valueOf(false));
            }
        });
    }
}
