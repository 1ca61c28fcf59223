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

/**
 * Hosts a two-page ViewPager2 (chat list at 0, who-like at 1) with clickable titles and underline
 * views; a tab index is always the same as the page index.
 */
public final class ChatTabFragment extends BaseFragment implements View.OnClickListener {

    private HashMap viewCache;
    private final ArrayList<View> lineViews = new ArrayList();
    private final ArrayList<TextView> titleViews = new ArrayList();

    private ChatPageAdapter pagerAdapter;
    private int likeMeCount;


    public static final class ChatTabCompanion {
        private ChatTabCompanion() {

        }

    }
    
    /**
     * Looks up views by id and caches them; returns null while the fragment has no view. A null
     * lookup is stored too, but it reads back as a miss, so it is retried on the next call.
     */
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


    /**
     * A count of zero or less hides the badge and also resets FeedManager's pending count to 0; a
     * positive count shows the number. Does nothing when the badge view is absent.
     */
    public final void setLikeCount(int i) {

        if (((TextView) findCachedView(AppIds.like_me_count_txt)) != null) {
            if (i <= 0) {
                TextView textView = (TextView) findCachedView(AppIds.like_me_count_txt);
                if (textView == null) {
                    throw null;
                } else {
                    // 8 is View.GONE.
                    textView.setVisibility(8);
                    FeedManager.getInstance().setPendingCount(0);
                    return;
                }
            }
            TextView textView2 = (TextView) findCachedView(AppIds.like_me_count_txt);
            if (textView2 == null) {
                throw null;
            } else {
                textView2.setVisibility(0);
                TextView textView3 = (TextView) findCachedView(AppIds.like_me_count_txt);
                if (textView3 == null) {
                    throw null;
                } else {
                    textView3.setText(String.valueOf(i));
                }
            }
        }
    }

    /**
     * Returns true when there is no activity, the activity is finishing, or the fragment is not
     * added or is being removed; otherwise false.
     */
    @Override
    public boolean isViewDestroyed() {
        if (getActivity() == null) {
            return true;
        }
        Activity activity = getActivity();
        if (activity == null) {
            throw null;
        } else if (activity.isFinishing() || !isAdded() || isRemoving()) {
            return true;
        } else {
            return false;
        }
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Runs here, not in onCreateView, because findCachedView needs getView(), which is only
        // set after onCreateView returns.
        setupViews();
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "v");
        int i = 0;
        // Maps each title to its page index; clicks on any other view are ignored.
        switch (view.getId()) {
            case R.id.common_toolbar_title:
                i = 0;
                break;
            case R.id.common_toolbar_title_wholike:
                i = 1;
                break;
            default:
                return;
        }

        showTab(i);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(R.layout.fgmt_chat_tab, viewGroup, false);
        // Paired with the unregister in onDestroy.
        EventBusHelper.register(this);
        return inflate;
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
        
    public final void onEvent(Integer num) {
        Intrinsics.checkNotNullParameter(num, "status");
        if (num.intValue() == 9) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
        if (!z) {
            refresh();
        }
        // Forwards the hidden change to the current page fragment. FragmentStateAdapter's default
        // item id is the position, so page 1 has the tag "f1".
        if (((ViewPager2) findCachedView(AppIds.chat_viewpager)) != null) {
            ViewPager2 viewPager2 = (ViewPager2) findCachedView(AppIds.chat_viewpager);
            Intrinsics.checkNotNullExpressionValue(viewPager2, "chat_viewpager");
            int currentItem = viewPager2.getCurrentItem();
            StringBuilder sb = new StringBuilder();
            sb.append("f");
            ChatPageAdapter chatPageAdapter = this.pagerAdapter;
            if (chatPageAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mChatViewPageAdapter");
            }
            Fragment findFragmentByTag = getChildFragmentManager().findFragmentByTag(sb.append(chatPageAdapter.getItemId(currentItem)).toString());
            if (findFragmentByTag != null) {
                findFragmentByTag.onHiddenChanged(z);
            }
            // Becoming visible on the who-like page counts as having seen it, so the badge is
            // cleared.
            if (currentItem == 1 && !z) {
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

    private final void refreshWholikeFragment() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        // ViewPager2 tags its page fragments as "f" + item id
        StringBuilder sb = new StringBuilder();
        sb.append("f");
        ChatPageAdapter chatPageAdapter = this.pagerAdapter;
        if (chatPageAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mChatViewPageAdapter");
        }
        Fragment findFragmentByTag = childFragmentManager.findFragmentByTag(sb.append(chatPageAdapter.getItemId(1)).toString());
        // Null when page 1 has not been created yet; the refresh is then skipped.
        if (!(findFragmentByTag instanceof WholikeFragment)) {
            findFragmentByTag = null;
        }
        WholikeFragment wholikeFragment2 = (WholikeFragment) findFragmentByTag;
        if (wholikeFragment2 != null) {
            FeedManager instance = FeedManager.getInstance();
            Intrinsics.checkNotNullExpressionValue(instance, "LikeMeInstance.getInstance()");
            List<LikeMeItem> rooms = instance.getRooms();
            // With no rooms cached, it only starts a load and leaves the badge and list untouched.
            if (rooms == null || rooms.size() <= 0) {
                FeedManager.getInstance().loadRooms();
                return;
            }
            // Kept so that showTab(1) can store it in Prefs.
            this.likeMeCount = rooms.size();
            FeedManager instance2 = FeedManager.getInstance();
            Intrinsics.checkNotNullExpressionValue(instance2, "LikeMeInstance.getInstance()");
            setLikeCount(instance2.getPendingCount());
            wholikeFragment2.refreshList();
        }
    }

    private final void setupViews() {
        ((TextView) findCachedView(AppIds.common_toolbar_title)).setOnClickListener(this);
        this.titleViews.add((TextView) findCachedView(AppIds.common_toolbar_title));
        ((TextView) findCachedView(AppIds.common_toolbar_title_wholike)).setOnClickListener(this);
        this.lineViews.add(findCachedView(AppIds.message_line));

        // In this mode only the first title and underline are registered, so showTab styles a
        // single tab, while the pager still has two pages.
        if (UserSession.isBaby()) {
            TextView textView = (TextView) findCachedView(AppIds.common_toolbar_title_wholike);
            Intrinsics.checkNotNullExpressionValue(textView, "common_toolbar_title_wholike");
            textView.setVisibility(8);
            View findCachedView = findCachedView(AppIds.who_line);
            Intrinsics.checkNotNullExpressionValue(findCachedView, "who_line");
            findCachedView.setVisibility(8);
            ((TextView) findCachedView(AppIds.like_me_count_txt)).setVisibility(8);
        } else {
            this.titleViews.add((TextView) findCachedView(AppIds.common_toolbar_title_wholike));
            this.lineViews.add(findCachedView(AppIds.who_line));

        }

        // Must be set before any refresh; refreshWholikeFragment and onHiddenChanged throw if it
        // is null.
        this.pagerAdapter = new ChatPageAdapter(this);
        ViewPager2 viewPager2 = (ViewPager2) findCachedView(AppIds.chat_viewpager);
        Intrinsics.checkNotNullExpressionValue(viewPager2, "chat_viewpager");
        // With two pages and a limit of 1, the neighbouring page stays created. This lets
        // refreshWholikeFragment find the WholikeFragment before the user opens it.
        viewPager2.setOffscreenPageLimit(1);
        ViewPager2 viewPager22 = (ViewPager2) findCachedView(AppIds.chat_viewpager);
        Intrinsics.checkNotNullExpressionValue(viewPager22, "chat_viewpager");
        ChatPageAdapter chatPageAdapter = this.pagerAdapter;
        if (chatPageAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mChatViewPageAdapter");
        }
        viewPager22.setAdapter(chatPageAdapter);
        ((ViewPager2) findCachedView(AppIds.chat_viewpager)).registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int i) {
                super.onPageSelected(i);
                showTab(i);
            }
        });
        showTab(0);
    }

    private final void showTab(int i) {
        int size = this.lineViews.size();
        for (int i2 = 0; i2 < size; i2++) {
            View view = (View) this.lineViews.get(i2);
            Intrinsics.checkNotNullExpressionValue(view, "lineViews[i]");
            // 4 is View.INVISIBLE, so hidden underlines keep their layout space.
            view.setVisibility(i == i2 ? 0 : 4);
        }

        int size2 = this.titleViews.size();
        for (int i3 = 0; i3 < size2; i3++) {
            TextView textView = (TextView) this.titleViews.get(i3);
            Intrinsics.checkNotNullExpressionValue(textView, "titleViews[i]");
            textView.setSelected(i == i3);
            TextView textView2 = (TextView) this.titleViews.get(i3);
            Intrinsics.checkNotNullExpressionValue(textView2, "titleViews[i]");
            if (textView2.isSelected()) {
                TextView textView3 = (TextView) this.titleViews.get(i3);
                Intrinsics.checkNotNullExpressionValue(textView3, "titleViews[i]");
                // The selected title is drawn 1sp larger (21 vs 20).
                textView3.setTextSize(21.0f);
            } else {
                TextView textView4 = (TextView) this.titleViews.get(i3);
                Intrinsics.checkNotNullExpressionValue(textView4, "titleViews[i]");
                textView4.setTextSize(20.0f);
            }
        }

        ViewPager2 viewPager2 = (ViewPager2) findCachedView(AppIds.chat_viewpager);
        if (viewPager2 == null) {
            throw null;
        }
        viewPager2.setCurrentItem(i, true);
        // Opening the who-like page stores the current room count under this key and clears the
        // badge, which also zeroes the pending count.
        if (i == 1) {
            Prefs.putInt("mg_k_l_m_c", this.likeMeCount);
            setLikeCount(0);
        }

    }

    /**
     * Always two pages; any position other than 0 creates a WholikeFragment.
     */
    private final class ChatPageAdapter extends FragmentStateAdapter {
        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public Fragment createFragment(int i) {
            switch (i) {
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
