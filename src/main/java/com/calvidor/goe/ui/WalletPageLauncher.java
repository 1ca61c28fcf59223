/*
 * Hands the caller's activity, arguments and request code to MEContainerMangoActivity.start, along
 * with WalletFragment as the class to host.
 */
package com.calvidor.goe.ui;

import android.app.Activity;
import android.os.Bundle;

import com.calvidor.goe.ui.guide.MEContainerMangoActivity;
import com.calvidor.goe.ui.my.WalletFragment;

/**
 * Opens the purchase page, WalletFragment, with the caller's arguments.
 */
public class WalletPageLauncher {

    public static void launch(Activity activity, Bundle args, int requestCode) {
        MEContainerMangoActivity.start(activity, WalletFragment.class, args, requestCode);
    }
}
