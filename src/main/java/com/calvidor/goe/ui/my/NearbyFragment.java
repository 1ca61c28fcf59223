package com.calvidor.goe.ui.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvidor.goe.AppIds;
import com.calvidor.goe.analytics.PageTracker;
import com.calvidor.goe.network.ApiCallback;
import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.network.model.Baby;
import com.calvidor.goe.network.model.NearbyUser;
import com.calvidor.goe.ui.BaseFragment;
import com.calvidor.goe.ui.adapter.BaseRecyclerAdapter;
import com.calvidor.ui.baby.BabyInfoMangoActivity;
import com.mangolive.video.R;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Shows nearby users in a list with pull-to-refresh. onViewCreated sets up the refresh layout, the
 * RecyclerView, a fresh NearbyAdapter, the item spacing and an item click that opens the user's
 * profile. onResume loads the list on the first resume of each view, and a pull reloads it in
 * shuffled order. Both load callbacks return early once the view is destroyed. Otherwise they stop
 * the spinner and show the empty view when the adapter has no items. Views are found through an
 * id-keyed cache, which onDestroyView clears together with the firstLoad reset.
 */
public final class NearbyFragment extends BaseFragment {

    /**
     * Set in onCreateView; lookups go through getView instead of this field.
     */
    private View rootView;
    /**
     * Maps a view id to the View found under the current root. It is filled lazily by findViewById
     * and emptied when the view is destroyed.
     */
    private HashMap viewCache;

    /**
     * True until the first resume after a view is created, and set back to true in onDestroyView.
     */
    private boolean firstLoad = true;

    private NearbyAdapter adapter;

    /**
     * queryListEnabled true means the result is shuffled (pull-to-refresh); false keeps the server
     * order (first resume). The spinner is turned on before the request and off in both callbacks.
     */
    private void loadData(final boolean queryListEnabled) {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)this.findViewById(AppIds.mRefreshLayout);
        swipeRefreshLayout.setRefreshing(true);
        request(ApiClient.create(UserApi.class).getNearbyUsers(), new ApiCallback<List<? extends NearbyUser>>() {
            @Override
            public void onError(Throwable throwable) {
                if (isViewDestroyed()) {
                    return;
                }
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)findViewById(AppIds.mRefreshLayout);
                swipeRefreshLayout.setRefreshing(false);
                // On error the current items stay shown; the empty view appears only when there
                // are none.
                if (adapter.getItems().isEmpty()) {
                    TextView emptyTextView = (TextView)findViewById(AppIds.empty_view);
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(List<? extends NearbyUser> users) {
                if (isViewDestroyed()) {
                    return;
                }
                List newData;
                // A null or empty response leaves the adapter's items unchanged, so the empty-view
                // check below then depends on the previous list.
                if (users != null && (!users.isEmpty())) {
                    newData = new ArrayList();
                    if (queryListEnabled) {
                        // Shuffle the users on a manual refresh
                        List userList = CollectionsKt.toMutableList((Collection)users);
                        Random random = new Random();
                        // Draws without replacement, so each user appears exactly once. For
                        // example, with [a,b,c], nextInt(3)=1 takes b, leaving [a,c]; nextInt(2)=0
                        // takes a; then c, giving [b,a,c].
                        while (!userList.isEmpty()) {
                            int randomIndex = random.nextInt(userList.size());
                            newData.add(userList.get(randomIndex));
                            userList.remove(randomIndex);
                        }
                    } else {
                        // Replaces the ArrayList made above with a mutable copy in server order.
                        newData = CollectionsKt.toMutableList((Collection)users);
                    }
                    adapter.setItems(newData);
                }

                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)findViewById(AppIds.mRefreshLayout);
                swipeRefreshLayout.setRefreshing(false);

                // The empty view is shown only when the adapter has no items and hidden otherwise,
                // including after a failed lookup or an empty response.
                int visibility = View.VISIBLE;
                TextView emptyTextView;
                if (adapter.getItems().isEmpty()) {
                    emptyTextView = (TextView)findViewById(AppIds.empty_view);
                } else {
                    emptyTextView = (TextView)findViewById(AppIds.empty_view);
                    visibility = View.GONE;
                }
                emptyTextView.setVisibility(visibility);
            }
        });
    }

    @Nullable
    public View findViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View childView = (View)viewCache.get(id);
        // A cached null looks the same as a miss, so an id absent from the layout is searched
        // again on every call.
        if (childView == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            childView = rootView.findViewById(id);
            viewCache.put(id, childView);
        }
        return childView;
    }

    /**
     * Safe to call before any lookup, since the map is created lazily.
     */
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Skips the page event while the fragment is hidden, so calls from both onResume and
     * onHiddenChanged report only visible shows.
     */
    public final void trackPageView() {
        if (!this.isHidden()) {
            PageTracker.trackPageShow("nearby_p");
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fgmt_nearby, container, false);
        rootView = view;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a recreated view never gets references into the old hierarchy, and
        // loaded again at the next resume, since that view gets a new, empty adapter.
        clearViewCache();
        this.firstLoad = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible is tracked; hiding sends nothing.
        if (!hidden) {
            trackPageView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume of each view loads automatically; after that the list reloads
        // only on pull-to-refresh.
        if (this.firstLoad) {
            loadData(false);
        }

        // Cleared even if the first load fails, so a failed first load is not retried on resume,
        // only by pulling.
        this.firstLoad = false;
        this.trackPageView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lookup works here because getView already returns the view created in onCreateView.
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)this.findViewById(AppIds.mRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        ((SwipeRefreshLayout)this.findViewById(AppIds.mRefreshLayout)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // A pull reloads in shuffled order.
                loadData(true);
            }
        });

        RecyclerView recyclerView = (RecyclerView)this.findViewById(AppIds.mNearbyRecyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // A new adapter is created for each view, which is why onDestroyView resets firstLoad to
        // load this one again.
        adapter = new NearbyAdapter(this);
        adapter.setItemLayout(R.layout.item_nearby_layout);

        RecyclerView recyclerviewNearby = (RecyclerView)this.findViewById(AppIds.mNearbyRecyclerView);
        recyclerviewNearby.setAdapter(adapter);
        ((RecyclerView)this.findViewById(AppIds.mNearbyRecyclerView)).addItemDecoration(new NearbyItemDecoration());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull View view, int position, int viewType) {
                final NearbyUser nearbyItem = adapter.getItem(position);
                // A null item skips both the profile launch and the click event.
                if (nearbyItem != null) {
                    // Copies the nearby user's fields into a Baby, the type the profile screen
                    // takes; the nearby status becomes onlineStatus.
                    Baby baby = new Baby();
                    baby.userId = nearbyItem.userId;
                    baby.nickName = nearbyItem.nickName;
                    baby.onlineStatus = nearbyItem.userStatus;
                    baby.avatar = nearbyItem.avatar;
                    baby.age = nearbyItem.age;
                    BabyInfoMangoActivity.start(getActivity(), baby, "mg_nearby_fragment");

                    Map<String, String> params = new HashMap<>();
                    params.put("mg_baby_id", nearbyItem.userId);
                    PageTracker.trackPageClick("nearby_item", params);
                }
            }
        });
    }
}
