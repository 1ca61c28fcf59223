package com.calvidor.goe.im.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

/**
 * Shows the FeedManager rooms in a RecyclerView, with an empty view and a page-show report.
 */
public final class WholikeFragment extends BaseFragment {

    private HashMap viewCache;

    /**
     * The last value from onHiddenChanged; reportStats sends nothing while it is true.
     */
    private boolean hidden;
        
    /**
     * The adapter gets this same list, so refreshList changes it in place and then notifies the
     * adapter.
     */
    private final List<LikeMeItem> likeMeList = new ArrayList();
    private LikeMeAdapter likeAdapter;


    public static final class WholikeCompanion {
        private WholikeCompanion() {

        }
    }
    
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        View findViewById = view2.findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }



    /**
     * Runs in onActivityCreated. Until it has run, refreshList throws because the adapter is null.
     */
    private final void setupList() {
        ((RecyclerView) findCachedView(AppIds.wholike_list_rc)).setLayoutManager(new LinearLayoutManager(getActivity()));
        this.likeAdapter = new LikeMeAdapter(this.likeMeList, this);
        RecyclerView recyclerView = (RecyclerView) findCachedView(AppIds.wholike_list_rc);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "wholike_list_rc");
        LikeMeAdapter likeMeAdapter = this.likeAdapter;
        if (likeMeAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mLikeMeAdapter");
        }
        recyclerView.setAdapter(likeMeAdapter);
        updateEmptyView();
    }

    public final void refreshList() {
        FeedManager instance = FeedManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "LikeMeInstance.getInstance()");
        List<LikeMeItem> rooms = instance.getRooms();
        // A null or empty result keeps the previous items, so this never empties the list.
        if (rooms != null && rooms.size() > 0) {
            this.likeMeList.clear();
            this.likeMeList.addAll(rooms);
        }
        LikeMeAdapter likeMeAdapter = this.likeAdapter;
        if (likeMeAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mLikeMeAdapter");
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
    public void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
        this.hidden = z;
        if (!z) {
            reportStats();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (((RecyclerView) findCachedView(AppIds.wholike_list_rc)) != null) {
            RecyclerView recyclerView = (RecyclerView) findCachedView(AppIds.wholike_list_rc);
            if (recyclerView != null) {
                // With the list present, the report is posted 100 ms later on the list's handler;
                // without it, the report is sent at once.
                recyclerView.postDelayed(() -> WholikeFragment.this.reportStats(), 100);
            } else {
                throw null;
            }
        } else {
            reportStats();
        }
    }

    private final void reportStats() {
        if (!this.hidden) {
            HashMap hashMap = new HashMap();
            hashMap.put("user_type", PageTracker.getBuyModeCode());
            // "true" or "false", taken from the list at the moment of reporting.
            hashMap.put("mg_k_has_data", String.valueOf(!this.likeMeList.isEmpty()));
            PageTracker.trackPageShowWithParams("likeme_p", hashMap);
        }
    }


    /**
     * The empty view is shown only when the list has no items; nothing happens when the view is
     * absent.
     */
    private final void updateEmptyView() {
        if (((TextView) findCachedView(AppIds.empty_view)) != null) {
            if (this.likeMeList.size() > 0) {
                TextView textView = (TextView) findCachedView(AppIds.empty_view);
                Intrinsics.checkNotNullExpressionValue(textView, "empty_view");
                textView.setVisibility(8);
                return;
            }
            TextView textView2 = (TextView) findCachedView(AppIds.empty_view);
            Intrinsics.checkNotNullExpressionValue(textView2, "empty_view");
            textView2.setVisibility(0);
        }
    }
}
