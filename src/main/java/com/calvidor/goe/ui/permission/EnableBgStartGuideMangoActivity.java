/*
 * Shows a short-lived guide screen whose text depends on the phone vendor and whose switch keeps
 * animating from off to on. The screen closes itself after five seconds, on any touch, on the back
 * key, or when the home key closes system dialogs. While resumed it listens for the home-key
 * broadcast and replays the switch animation once a second. Pausing stops both, and resuming
 * starts them again.
 */
package com.calvidor.goe.ui.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mangolive.video.R;

public class EnableBgStartGuideMangoActivity extends AppCompatActivity {
    /**
     * Turns the switch off without animation, then on, and reposts itself, so the toggle replays
     * every 1000 ms until onPause removes it.
     */
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            EnableBgStartGuideMangoActivity.this.switchButton.setCheckedImmediately(false);
            EnableBgStartGuideMangoActivity.this.switchButton.setChecked(true);
            EnableBgStartGuideMangoActivity.this.switchButton.postDelayed(EnableBgStartGuideMangoActivity.this.blinkRunnable, 1000);
        }
    };
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            EnableBgStartGuideMangoActivity.this.finish();
        }
    };
    private HomeKeyReceiver homeKeyReceiver;
    private SwitchButton switchButton;


    private void registerHomeKeyReceiver(Context context) {
        this.homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        context.registerReceiver(this.homeKeyReceiver, intentFilter);
    }

    private void unregisterHomeKeyReceiver(Context context) {
        // The null check and reset make a second call, or one made before registering, do nothing.
        if (this.homeKeyReceiver != null) {
            context.unregisterReceiver(this.homeKeyReceiver);
            this.homeKeyReceiver = null;
        }
    }

    /**
     * Xiaomi or Redmi brands and vivo manufacturers get their own text. Any other device gets the
     * app's label, or the oppo text when the app has no label resource (labelRes 0).
     */
    private String getGuideText() {
        int i;
        if (RomChecker.isXiaomi()) {
            i = R.string.fun_ad_scene_permission_guide_item_xiaomi;
        } else if (RomChecker.isVivo()) {
            i = R.string.fun_ad_scene_permission_guide_item_vivo;
        } else {
            i = getApplicationInfo().labelRes;
            if (i == 0) {
                i = R.string.fun_ad_scene_permission_guide_item_oppo;
            }
        }
        return getString(i);
    }

    private class HomeKeyReceiver extends BroadcastReceiver {
        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a close-system-dialogs broadcast whose reason extra is "homekey" finishes the
            // screen; other reasons are ignored.
            if (TextUtils.equals(intent.getAction(), "android.intent.action.CLOSE_SYSTEM_DIALOGS") && "homekey".equals(intent.getStringExtra("reason"))) {
                EnableBgStartGuideMangoActivity.this.finish();
            }
        }
    }

    /**
     * Every key event is consumed. Only the back key closes the screen; other keys do nothing.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Any touch, anywhere on the screen, closes it and is consumed.
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        getWindow().addFlags(262160);
        super.onCreate(bundle);
        setContentView(R.layout.activity_enable_overlay_guide);
        ((TextView) findViewById(R.id.tv_pems_desc)).setText(getGuideText());
        this.switchButton = (SwitchButton) findViewById(R.id.switch_button);
        // The five-second auto close is posted once here and stays queued across pause and resume,
        // since only onDestroy removes it.
        this.switchButton.postDelayed(this.finishRunnable, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.switchButton.removeCallbacks(this.finishRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterHomeKeyReceiver(this);
        this.switchButton.removeCallbacks(this.blinkRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerHomeKeyReceiver(this);
        this.switchButton.postDelayed(this.blinkRunnable, 1000);
    }
}
