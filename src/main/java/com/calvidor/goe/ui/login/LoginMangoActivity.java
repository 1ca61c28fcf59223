/*
 * Signs in with two values read from Prefs and Base64-decoded, through UserApi.login inside
 * RequestHelper.request. On success the session is stored, the first-open time is recorded, IM
 * registration is fired off without waiting, the periodic manager starts and the main screen
 * replaces this one. On failure the status line changes, and tapping it runs login() again.
 */
package com.calvidor.goe.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;

import com.calvidor.goe.network.ApiCallback;
import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.EmptyObserver;
import com.calvidor.goe.network.PeriodicManager;
import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.network.user.UserBean;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.ui.MainMangoActivity;
import com.calvidor.goe.ui.RequestHelper;
import com.mangolive.video.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.RongIMClient;

/**
 * The launcher: signs in with the stored credentials, or as a new account when none are stored,
 * registers for IM and connects, starts the heartbeat, then opens the main screen. A failed
 * sign-in is shown, and a tap tries again.
 */
public class LoginMangoActivity extends RequestHelper {

    public static void start(Context context) {
        // NEW_TASK lets this start from a context that is not an activity.
        context.startActivity(new Intent(context, LoginMangoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The status line doubles as the retry button, so a failed attempt can be repeated without
        // leaving the screen.
        findViewById(R.id.tv_status).setOnClickListener(v -> login());
        login();
    }

    private void login() {
        ((TextView) findViewById(R.id.tv_status)).setText(R.string.signing_in);
        // Both values are stored Base64-encoded and turned back into strings with the platform's
        // default charset before the request.
        String userId = new String(Base64.decode(Prefs.getString("mg_k_s_u_id", ""), Base64.DEFAULT));
        String password = new String(Base64.decode(Prefs.getString("mg_k_s_u_p", ""), Base64.DEFAULT));
        request(ApiClient.create(UserApi.class).login(userId, password), new ApiCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean user) {
                // The order is session first, then IM registration and periodic work, then the
                // main screen. finish() removes the launcher so Back does not return to it.
                UserSession.login(user);
                UserSession.recordFirstOpenTime();
                registerIm();
                PeriodicManager.getInstance().start();
                startActivity(new Intent(LoginMangoActivity.this, MainMangoActivity.class));
                finish();
            }

            @Override
            public void onError(Throwable e) {
                ((TextView) findViewById(R.id.tv_status)).setText(R.string.sign_in_failed);
            }
        });
    }

    /**
     * Uses the UserApi of the network.api package, not the imported one. The returned user is
     * saved with the flag true before the IM token is read from the session, so connect receives
     * the freshly saved token. Nothing waits for this chain, and its failures and both connect
     * outcomes are ignored.
     */
    private static void registerIm() {
        ApiClient.create(com.calvidor.goe.network.api.UserApi.class).registerRongCloud()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<ApiResponse<UserBean>>() {
                    @Override
                    public void onNext(ApiResponse<UserBean> response) {
                        // An unsuccessful response leaves both the session and the IM connection
                        // untouched.
                        if (!response.isSuccess()) return;
                        UserSession.saveUser(response.data, true);
                        RongIMClient.connect(UserSession.getRongCloudToken(), new RongIMClient.ConnectCallback() {
                            @Override
                            public void onSuccess(String userId) {
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                            }
                        });
                    }
                });
    }
}
