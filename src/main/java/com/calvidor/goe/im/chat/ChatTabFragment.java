/*
 * Hosts a two-page ViewPager2 (chat list, then the who-likes-me list) under a header of tab titles
 * and underlines, and keeps a like-count badge in step with FeedManager. setupViews runs from
 * onActivityCreated: it builds the adapter and the parallel titleViews and lineViews lists. Title
 * clicks and page swipes both go to showTab, which highlights the tab and moves the pager. refresh
 * runs on resume, on becoming visible and on bus status 9; it finds the second page by its tag and
 * either asks FeedManager to load rooms or updates the badge and that page's list. pagerAdapter
 * must be set by setupViews before refresh or onHiddenChanged run, or they throw.
 */
package com.calvidor.goe.im.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.calvidor.goe.AppIds;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.im.event.EventBusHelper;
import com.calvidor.goe.network.FeedManager;
import com.calvidor.goe.network.model.LikeMeItem;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.ui.BaseFragment;
import com.calvidor.goe.utils.thread.ThreadHelper;
import com.mangolive.video.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ChatTabFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Maps view ids to views found under getView(), created on first use; a null lookup is stored,
     * but since get then returns null it is searched again next time.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * Parallel to titleViews by tab index: 0 is the chat tab, 1 the who-likes tab; for users where
     * UserSession.isBaby() is true only index 0 exists, so showTab(1) highlights nothing.
     */
    private final ArrayList<View> lineViews = new ArrayList();
    private final ArrayList<TextView> titleViews = new ArrayList();

    /**
     * Assigned in setupViews; methods that read it throw if they run before that.
     */
    private ChatPageAdapter pagerAdapter;
    /**
     * Room count from the last refresh that found rooms; showTab writes it to Prefs when page 1 is
     * opened.
     */
    private int likeMeCount;


    public static final class ChatTabCompanion {
        private ChatTabCompanion() {

        }

    }
    
    /**
     * Returns the cached view or looks it up under getView(); before the view exists or after it
     * is gone it returns null without caching.
     */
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


    /**
     * A count of zero or less hides the badge and resets FeedManager's pending count to 0; a
     * positive count shows it, e.g. 3 shows "3". With no badge view nothing changes, not even the
     * pending count.
     */
    public final void setLikeCount(int count) {

        TextView badge = (TextView) findCachedView(AppIds.like_me_count_txt);
        if (badge != null) {
            if (count <= 0) {
                badge.setVisibility(View.GONE);
                FeedManager.getInstance().setPendingCount(0);
                return;
            }
            badge.setVisibility(View.VISIBLE);
            badge.setText(String.valueOf(count));
        }
    }

    /**
     * True when there is no activity, the activity is finishing, or this fragment is not added or
     * is being removed.
     */
    @Override
    public boolean isViewDestroyed() {
        Activity activity = getActivity();
        if (activity == null) {
            return true;
        }
        return activity.isFinishing() || !isAdded() || isRemoving();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setupViews();
    }

    @Override
    public void onClick(View view) {
        // Maps the chat title to page 0 and the who-likes title to page 1; other ids are ignored.
        Intrinsics.checkNotNullParameter(view, "v");
        int page;
        switch (view.getId()) {
            case R.id.common_toolbar_title:
                page = 0;
                break;
            case R.id.common_toolbar_title_wholike:
                page = 1;
                break;
            default:
                return;
        }

        showTab(page);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.fgmt_chat_tab, viewGroup, false);
        // The bus subscription made here is removed only in onDestroy, so it outlives
        // onDestroyView.
        EventBusHelper.register(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache and the tab lists hold views of the old hierarchy; without clearing them, a
        // recreated view would get stale references.
        clearViewCache();
        titleViews.clear();
        lineViews.clear();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
        
    public final void onEvent(Integer status) {
        // Only status 9 triggers a refresh; every other value is ignored.
        Intrinsics.checkNotNullParameter(status, "status");
        if (status == 9) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Refreshes only when shown, then passes the new state to the current page, found by the
        // same "f" + item id tag that refreshWholikeFragment uses.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
        ViewPager2 viewPager = (ViewPager2) findCachedView(AppIds.chat_viewpager);
        if (viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            StringBuilder sb = new StringBuilder();
            sb.append("f");
            ChatPageAdapter chatPageAdapter = this.pagerAdapter;
            if (chatPageAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("pagerAdapter");
            }
            Fragment pageFragment = getChildFragmentManager().findFragmentByTag(sb.append(chatPageAdapter.getItemId(currentItem)).toString());
            if (pageFragment != null) {
                pageFragment.onHiddenChanged(hidden);
            }
            // Becoming visible while the who-likes page is on screen clears the badge, since that
            // list is already being shown.
            if (currentItem == 1 && !hidden) {
                setLikeCount(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ThreadHelper.runOnMainThread(() -> refresh());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private final void refresh() {
        refreshWholikeFragment();
    }

    /**
     * Does nothing until page 1's fragment exists. Null or empty rooms start a load and return,
     * leaving the badge and list as they were. Otherwise, e.g. 5 rooms and a pending count of 2,
     * likeMeCount becomes 5, the badge shows "2" and the page reloads its list.
     */
    private final void refreshWholikeFragment() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        // ViewPager2 tags its page fragments as "f" + item id
        StringBuilder sb = new StringBuilder();
        sb.append("f");
        ChatPageAdapter chatPageAdapter = this.pagerAdapter;
        if (chatPageAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pagerAdapter");
        }
        Fragment pageFragment = childFragmentManager.findFragmentByTag(sb.append(chatPageAdapter.getItemId(1)).toString());
        if (pageFragment instanceof WholikeFragment) {
            WholikeFragment wholikeFragment = (WholikeFragment) pageFragment;
            List<LikeMeItem> rooms = FeedManager.getInstance().getRooms();
            if (rooms == null || rooms.size() <= 0) {
                FeedManager.getInstance().loadRooms();
                return;
            }
            this.likeMeCount = rooms.size();
            setLikeCount(FeedManager.getInstance().getPendingCount());
            wholikeFragment.refreshList();
        }
    }

    /**
     * The chat title always takes index 0 in the tab lists. The who-likes title gets a click
     * listener in every case but joins the lists only for non-baby users; for baby users it is
     * hidden, along with its underline and the badge.
     */
    private final void setupViews() {
        ((TextView) findCachedView(AppIds.common_toolbar_title)).setOnClickListener(this);
        this.titleViews.add((TextView) findCachedView(AppIds.common_toolbar_title));
        ((TextView) findCachedView(AppIds.common_toolbar_title_wholike)).setOnClickListener(this);
        this.lineViews.add(findCachedView(AppIds.message_line));

        if (UserSession.isBaby()) {
            TextView wholikeTitle = (TextView) findCachedView(AppIds.common_toolbar_title_wholike);
            Intrinsics.checkNotNullExpressionValue(wholikeTitle, "common_toolbar_title_wholike");
            wholikeTitle.setVisibility(View.GONE);
            View whoLine = findCachedView(AppIds.who_line);
            Intrinsics.checkNotNullExpressionValue(whoLine, "who_line");
            whoLine.setVisibility(View.GONE);
            findCachedView(AppIds.like_me_count_txt).setVisibility(View.GONE);
        } else {
            this.titleViews.add((TextView) findCachedView(AppIds.common_toolbar_title_wholike));
            this.lineViews.add(findCachedView(AppIds.who_line));

        }

        this.pagerAdapter = new ChatPageAdapter(this);
        ViewPager2 viewPager = (ViewPager2) findCachedView(AppIds.chat_viewpager);
        Intrinsics.checkNotNullExpressionValue(viewPager, "chat_viewpager");
        // One offscreen page keeps the page beside the current one alive, so with two pages both
        // can exist at once.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                showTab(position);
            }
        });
        // Starts on the chat page.
        showTab(0);
    }

    /**
     * Underlines and titles at index position are highlighted and the rest dimmed; then the pager
     * scrolls smoothly to position. Example showTab(1): underline 0 INVISIBLE, underline 1
     * VISIBLE, title 1 selected at 21 and title 0 at 20.
     */
    private final void showTab(int position) {
        int size = this.lineViews.size();
        for (int i = 0; i < size; i++) {
            View view = this.lineViews.get(i);
            Intrinsics.checkNotNullExpressionValue(view, "lineViews[i]");
            // Hidden underlines are INVISIBLE, so they keep their layout space.
            view.setVisibility(position == i ? View.VISIBLE : View.INVISIBLE);
        }

        int titleCount = this.titleViews.size();
        for (int i = 0; i < titleCount; i++) {
            TextView textView = this.titleViews.get(i);
            Intrinsics.checkNotNullExpressionValue(textView, "titleViews[i]");
            textView.setSelected(position == i);
            if (textView.isSelected()) {
                textView.setTextSize(21.0f);
            } else {
                textView.setTextSize(20.0f);
            }
        }

        ViewPager2 viewPager = (ViewPager2) findCachedView(AppIds.chat_viewpager);
        if (viewPager == null) {
            throw null;
        }
        viewPager.setCurrentItem(position, true);
        if (position == 1) {
            // Saves the room count seen when the who-likes page is opened, then clears the badge.
            Prefs.putInt("mg_k_l_m_c", this.likeMeCount);
            setLikeCount(0);
        }

    }

    /**
     * A fixed two pages: position 0 builds a ChatListFragment and any other position a
     * WholikeFragment. It keeps the default item ids, which equal positions, so the pages are
     * tagged "f0" and "f1".
     */
    private final class ChatPageAdapter extends FragmentStateAdapter {
        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return new ChatListFragment();
                default:
                    return new WholikeFragment();
            }
        }

        public ChatPageAdapter(Fragment fragment) {
            super(fragment);
            Intrinsics.checkNotNullParameter(fragment, "fragment");
        }
    }
}
