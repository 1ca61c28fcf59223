/*
 * Builds one argument bundle tagged with the video-chat source and hands it, with the activity and
 * 1, to the chosen launcher.
 */
package com.calvidor.goe.ui.videochat;

import android.app.Activity;
import android.os.Bundle;

import com.calvidor.goe.ui.VipPageLauncher;
import com.calvidor.goe.ui.WalletPageLauncher;

/**
 * Opens where a call that ran out of coins leads: the wallet for a VIP, else the VIP page.
 */
public class RechargeLauncher {

    public static void launch(Activity activity, boolean vip) {
        Bundle args = new Bundle();
        if (vip) {
            // Each page reads its source under its own key, so the two branches use different key
            // names.
            args.putString("mg_k_from", "mg_video_chat");
            WalletPageLauncher.launch(activity, args, 1);
        } else {
            args.putString("from_page", "mg_video_chat");
            VipPageLauncher.launch(activity, args, 1);
        }
    }
}
