/*
 * Shows the who-likes-me list in a RecyclerView over likeMeList, which is filled from
 * FeedManager's rooms, and switches an empty view to match. setupList runs from onActivityCreated
 * and creates likeAdapter; refreshList, which the parent tab calls, throws if it runs before that.
 * The hidden flag follows onHiddenChanged and gates reportStats, which sends a page-show event on
 * resume and whenever the page becomes visible.
 */
package com.calvidor.goe.im.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvidor.goe.AppIds;
import com.calvidor.goe.analytics.PageTracker;
import com.calvidor.goe.network.FeedManager;
import com.calvidor.goe.network.model.LikeMeItem;
import com.calvidor.goe.ui.BaseFragment;
import com.mangolive.video.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class WholikeFragment extends BaseFragment {

    private HashMap<Integer, View> viewCache;

    /**
     * Last value from onHiddenChanged; it starts false, so events are sent until the fragment is
     * hidden.
     */
    private boolean hidden;
        
    /**
     * The adapter is given this list itself, so refreshList edits it in place and notifies instead
     * of replacing it.
     */
    private final List<LikeMeItem> likeMeList = new ArrayList();
    private LikeMeAdapter likeAdapter;


    public static final class WholikeCompanion {
        private WholikeCompanion() {

        }
    }
    
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        View root = getView();
        if (root == null) {
            return null;
        }
        View found = root.findViewById(id);
        this.viewCache.put(id, found);
        return found;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }



    /**
     * Sets the layout manager, binds the adapter to likeMeList, then sets the empty view from the
     * list as it stands, which is empty unless refreshList already filled it.
     */
    private final void setupList() {
        ((RecyclerView) findCachedView(AppIds.wholike_list_rc)).setLayoutManager(new LinearLayoutManager(getActivity()));
        this.likeAdapter = new LikeMeAdapter(this.likeMeList, this);
        RecyclerView recyclerView = (RecyclerView) findCachedView(AppIds.wholike_list_rc);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "wholike_list_rc");
        LikeMeAdapter likeMeAdapter = this.likeAdapter;
        if (likeMeAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("likeAdapter");
        }
        recyclerView.setAdapter(likeMeAdapter);
        updateEmptyView();
    }

    /**
     * Null or empty rooms keep the previous items, so this never empties a filled list: with 4
     * items and no rooms it still shows 4 and the empty view stays hidden.
     */
    public final void refreshList() {
        List<LikeMeItem> rooms = FeedManager.getInstance().getRooms();
        if (rooms != null && rooms.size() > 0) {
            this.likeMeList.clear();
            this.likeMeList.addAll(rooms);
        }
        LikeMeAdapter likeMeAdapter = this.likeAdapter;
        if (likeMeAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("likeAdapter");
        }
        likeMeAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setupList();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
            Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.fgmt_wholike, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            reportStats();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the list view exists, the report is posted to it 100 ms later; otherwise it is sent
        // at once.
        View list = findCachedView(AppIds.wholike_list_rc);
        if (list != null) {
            list.postDelayed(() -> WholikeFragment.this.reportStats(), 100);
        } else {
            reportStats();
        }
    }

    private final void reportStats() {
        if (!this.hidden) {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_type", PageTracker.getBuyModeCode());
            // Sends "true" or "false" depending on whether the list has items when the event
            // fires.
            params.put("mg_k_has_data", String.valueOf(!this.likeMeList.isEmpty()));
            PageTracker.trackPageShowWithParams("likeme_p", params);
        }
    }


    /**
     * Shows the empty view only when likeMeList has no items; does nothing if that view is not
     * found.
     */
    private final void updateEmptyView() {
        View emptyView = findCachedView(AppIds.empty_view);
        if (emptyView != null) {
            if (this.likeMeList.size() > 0) {
                emptyView.setVisibility(View.GONE);
                return;
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
