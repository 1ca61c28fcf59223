/*
 * Starts the app's shared services in a fixed order when the process creates its Application, and
 * keeps that Application as the process-wide context. The order matters: preferences and the
 * database come first, the backend address is applied before any API client is built, and the IM
 * message type and receive listener are registered before the invite listener that depends on
 * them.
 */
package com.calvidor.goe;

import android.app.Application;
import android.content.Context;

import com.calvidor.goe.analytics.Analytics;
import com.calvidor.goe.analytics.DefaultAnalyticsSink;
import com.calvidor.goe.greendao.DbManager;
import com.calvidor.goe.im.CallStateHelper;
import com.calvidor.goe.im.MessageManager;
import com.calvidor.goe.im.message.CustomMessage;
import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.utils.AppUtils;

import io.rong.imlib.RongIMClient;

public class MeetMangoApp extends Application {
    /**
     * Null until onCreate runs, so the three getters return null before the Application exists.
     */
    private static MeetMangoApp instance;

    public static MeetMangoApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that later code, such as CallStateHelper.ring and BillingManager, can reach
        // the context through the getters.
        instance = this;
        Prefs.init(this);
        // The backend's address is a setting of the host, read before the first ApiClient.create.
        String apiUrl = System.getProperty("mango.api.url");
        if (apiUrl != null) ApiClient.baseUrl = apiUrl;
        DbManager.init(this);
        DefaultAnalyticsSink.initSdk(this);
        Analytics.init();
        // Registering CustomMessage before the receive listener lets incoming custom messages
        // decode as CustomMessage and reach MessageManager's listeners.
        RongIMClient.registerMessageType(CustomMessage.class);
        RongIMClient.setOnReceiveMessageListener(MessageManager.getInstance());
        AppUtils.init(this);
        // This relies on MessageManager already being the receive listener; otherwise no
        // VIDEO_CHAT invite would reach it.
        CallStateHelper.listenForInvites();
    }
}
