/*
 * The overloads without a context delegate to the context versions with the application context,
 * and the int dp overload widens to float.
 */
package com.calvidor.goe.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.calvidor.goe.MeetMangoApp;

/**
 * Sizes from dp to pixels, and the screen's width, by the app's or a given context.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dpToPx(MeetMangoApp.getContext(), dp);
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(MeetMangoApp.getContext());
    }

    public static float getScreenWidthDp() {
        DisplayMetrics metrics = MeetMangoApp.getContext().getResources().getDisplayMetrics();
        // For example, 1080 px at density 2.75 gives about 392.7 dp.
        return metrics.widthPixels / metrics.density;
    }
}
