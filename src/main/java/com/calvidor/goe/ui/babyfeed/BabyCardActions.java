/*
 * Turns actions on one baby card into tracker events and likes, reading the current baby and its
 * flags from the BabyViewModel passed to the constructor. Every tracked event carries the baby id
 * and the PageTracker buy-mode code as user type under the same two keys. The like path also
 * notifies the IM manager and the like API.
 */
package com.calvidor.goe.ui.babyfeed;

import com.calvidor.goe.analytics.PageTracker;
import com.calvidor.goe.im.ImManager;
import com.calvidor.goe.network.LikeApi;
import com.calvidor.goe.network.model.FeedBaby;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class BabyCardActions {
    private BabyViewModel  viewModel;

    public BabyCardActions(BabyViewModel viewModel) {
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        this.viewModel = viewModel;
    }

    /**
     * Yields the id as text, or the string "null" when no baby is set, because String.valueOf then
     * receives a null Long.
     */
    public final String getBabyId() {
        FeedBaby baby = this.viewModel.getBaby();
        return String.valueOf(baby != null ? Long.valueOf(baby.getId()) : null);
    }

    public final void trackProfileClick() {
        HashMap<String, String> map = new HashMap();
        map.put("mg_baby_id", getBabyId());
        map.put("user_type", PageTracker.getBuyModeCode());
        PageTracker.trackPageClick("btn_by_prfl", map);
    }

    public final void trackImChatClick() {
        HashMap<String, String> map = new HashMap();
        map.put("mg_baby_id", getBabyId());
        map.put("user_type", PageTracker.getBuyModeCode());
        PageTracker.trackPageClick("btn_imchat", map);
    }

    public final void likeBaby() {
        FeedBaby baby = this.viewModel.getBaby();
        if (baby != null) {
            long babyId = baby.getId();
            // A baby already marked seen for this user is skipped: no like is sent and no click is
            // tracked.
            if (!this.viewModel.isBabySeen(babyId)) {
                ImManager.instance.likeUser(babyId);
                LikeApi.like(babyId);
                HashMap<String, String> map = new HashMap();
                map.put("mg_baby_id", getBabyId());
                map.put("user_type", PageTracker.getBuyModeCode());
                PageTracker.trackPageClick("btn_like", map);
                return;
            }
            return;
        }
        // Reached only when no baby is set; it throws a null-pointer exception instead of
        // returning.
        Intrinsics.throwJavaNpe();
        throw null;
    }

    public final void trackVideoChatClick() {
        HashMap<String, String> map = new HashMap();
        map.put("mg_baby_id", getBabyId());
        map.put("user_type", PageTracker.getBuyModeCode());
        PageTracker.trackPageClick("btn_vdo_chat", map);
    }

    public final void trackFeedPlay() {
        // Play is tracked only while the view model's play flag is set; vdo_show is sent as "true"
        // or "false".
        if (this.viewModel.isPlayAllowed()) {
            HashMap<String, String> map = new HashMap();
            map.put("mg_baby_id", getBabyId());
            map.put("user_type", PageTracker.getBuyModeCode());
            map.put("vdo_show", String.valueOf(this.viewModel.isVdoShow()));
            PageTracker.trackPageShowWithParams("fed_play", map);
        }
    }
}
