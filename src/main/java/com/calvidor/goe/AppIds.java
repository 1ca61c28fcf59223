/*
 * Gives the view ids that the screens look up a second name in this package. Each constant holds
 * the value of the generated R.id field of the same name, so it can go wherever an int view id is
 * expected, such as findViewById; ChatListFragment finds its empty_view through this class.
 */
package com.calvidor.goe;

import com.mangolive.video.R;

/**
 * The view ids that the screens look up.
 */
public final class AppIds {
    /**
     * Each name here must match an id declared in a layout, or R.id has no such field and this
     * class does not compile.
     */
    public static final int baby_recycler_view = R.id.baby_recycler_view;
    public static final int change_profile_icon = R.id.change_profile_icon;
    public static final int chat_viewpager = R.id.chat_viewpager;
    public static final int common_toolbar_title = R.id.common_toolbar_title;
    public static final int common_toolbar_title_wholike = R.id.common_toolbar_title_wholike;
    public static final int empty_view = R.id.empty_view;
    public static final int faq = R.id.faq;
    public static final int feedback = R.id.feedback;
    public static final int like_me_count_txt = R.id.like_me_count_txt;
    /**
     * These two keep the layout ids' own spelling; renaming a constant here changes only this
     * alias, not the view it finds.
     */
    public static final int mNearbyRecyclerView = R.id.mNearbyRecyclerView;
    public static final int mRefreshLayout = R.id.mRefreshLayout;
    public static final int message_line = R.id.message_line;
    public static final int profile_image = R.id.profile_image;
    public static final int refresh_layout = R.id.refresh_layout;
    public static final int setting = R.id.setting;
    public static final int sign_in_entrance = R.id.sign_in_entrance;
    public static final int tv_empty = R.id.tv_empty;
    public static final int user_id = R.id.user_id;
    public static final int user_name = R.id.user_name;
    public static final int vip_tip_icon = R.id.vip_tip_icon;
    public static final int wallet_layout = R.id.wallet_layout;
    public static final int who_line = R.id.who_line;
    public static final int wholike_list_rc = R.id.wholike_list_rc;
}
