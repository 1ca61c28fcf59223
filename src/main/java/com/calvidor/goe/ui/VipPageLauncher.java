/*
 * Both entries forward the activity, arguments and request code unchanged to WalletPageLauncher,
 * so each opens the WalletFragment page exactly as the wallet does.
 */
package com.calvidor.goe.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * The VIP entries lead to the same purchase page as the wallet, with their arguments.
 */
public class VipPageLauncher {

    public static void launch(Activity activity, Bundle args, int requestCode) {
        WalletPageLauncher.launch(activity, args, requestCode);
    }

    public static void launchFakeVideo(Activity activity, Bundle args, int requestCode) {
        WalletPageLauncher.launch(activity, args, requestCode);
    }
}
