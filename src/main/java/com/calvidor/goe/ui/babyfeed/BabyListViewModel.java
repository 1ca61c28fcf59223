package com.calvidor.goe.ui.babyfeed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.EmptyObserver;
import com.calvidor.goe.network.api.BabyApi;
import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.model.BabyInfo2;

import g.v.d.i_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the feed list and posts true or false on loadResult after each fetch.
 */
public final class BabyListViewModel extends ViewModel {
    private MutableLiveData<Boolean> loadResult = new MutableLiveData<>();
    private final ArrayList<BabyInfo2> babies = new ArrayList();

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
     * Starts an appending load once the bound position reaches the last two items. With 10 babies,
     * positions 8 and 9 trigger it. An empty list triggers it for any position.
     */
    public final void loadMoreIfNeeded(int position) {
        if (position >= this.babies.size() - 2) {
            loadBabies(false);
        }
    }

    /**
     * With refresh set, the list is cleared only after a successful response, so a failed refresh
     * keeps the old items. A non-success response or null data takes the error path and posts
     * false.
     */
    public final void loadBabies(final boolean refresh) {
        BabyApi babyApi = (BabyApi) ApiClient.create(BabyApi.class);
        i_2.a(babyApi, "RequestClient.getApi(BabyApi::class.java)");
        babyApi.getUserFeed().b(f.a.p.a.a()).a(f.a.j.b.a.a()).a(new EmptyObserver<ApiResponse<List<BabyInfo2>>>() {
            @Override
            public void b(ApiResponse<List<BabyInfo2>> apiResponse) {
                i_2.b(apiResponse, "t");
                super.b(apiResponse);
                ArrayList arrayList = new ArrayList();
                if (apiResponse.isSuccess()) {
                    List list = (List) apiResponse.data;
                    i_2.a(list, "it");
                    if (list != null) {
                        if (refresh) {
                            BabyListViewModel.this.getBabies().clear();
                        }
                        BabyListViewModel.this.getBabies().addAll(list);
                        BabyListViewModel.this.getLoadResult().b(Boolean.valueOf(true));
                        return;
                    }
                }
                a(new Throwable("server response error"));
            }

            @Override
            public void a(Throwable e) {
                i_2.b(e, "e");
                super.a(e);
                BabyListViewModel.this.getLoadResult().b(Boolean.valueOf(false));
            }
        });
    }
}
