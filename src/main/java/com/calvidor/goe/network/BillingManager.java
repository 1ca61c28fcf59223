package com.calvidor.goe.network;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.calvidor.goe.MeetMangoApp;

import java.util.List;

/**
 * The one Google Play Billing client of the app.
 */
public class BillingManager {
    private static final BillingManager INSTANCE = new BillingManager();
    private BillingClient client;

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    public void connect() {
        if (client != null && client.isReady()) return;
        client = BillingClient.newBuilder(MeetMangoApp.getContext()).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
                client = null;
            }
        });
    }

    public void disconnect() {
        if (client != null) client.endConnection();
        client = null;
    }

    public void querySkuDetails(String type, List<String> skus, SkuDetailsResponseListener listener) {
        connect();
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build(), listener);
    }
}
