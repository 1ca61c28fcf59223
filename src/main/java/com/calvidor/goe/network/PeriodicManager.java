/*
 * Runs a Runnable on a main-thread Handler that reschedules itself: each run enqueues
 * UserApi.sendHeart without blocking, then posts itself again a minute later, so only one heart is
 * ever pending. start restarts the loop and stop cancels the pending run; neither answer callback
 * reads the response.
 */
package com.calvidor.goe.network;

import android.os.Handler;
import android.os.Looper;

import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.user.UserApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The heartbeat: user/heart every minute while signed in.
 */
public class PeriodicManager {
    private static final long HEART_INTERVAL_MS = 60_000L;
    private static final PeriodicManager INSTANCE = new PeriodicManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True only for the first heart after start: the heart at 0 s is sent with true, and those at
     * 60 s and later with false.
     */
    private boolean first = true;

    private final Runnable heart = new Runnable() {
        @Override
        public void run() {
            ApiClient.create(UserApi.class).sendHeart("online", first).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                }
            });
            first = false;
            handler.postDelayed(this, HEART_INTERVAL_MS);
        }
    };

    public static PeriodicManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        // Removing any pending run first keeps a second start from running two loops at once.
        stop();
        first = true;
        handler.post(heart);
    }

    public void stop() {
        handler.removeCallbacks(heart);
    }
}
