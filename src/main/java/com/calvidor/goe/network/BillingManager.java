/*
 * Holds the app's one Google Play Billing client, rebuilt when absent or not ready. Each purchase,
 * purchase query and product details request calls connect() first. Purchase results go to the
 * listener given to the latest purchase() call, and queries return only purchases of the requested
 * products.
 */
package com.calvidor.goe.network;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import android.app.Activity;

import com.calvidor.goe.MeetMangoApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The one Google Play Billing client of the app.
 */
public class BillingManager {
    private static final BillingManager INSTANCE = new BillingManager();
    /**
     * Null until connect() and again after disconnect() or when the service disconnects.
     */
    private BillingClient client;
    /**
     * Replaced on each purchase() call; updates always go to the latest one.
     */
    private PurchasesUpdatedListener purchaseListener;

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    public void connect() {
        // Only a ready client is reused; one still connecting is replaced by a new one.
        if (client != null && client.isReady()) return;
        client = BillingClient.newBuilder(MeetMangoApp.getContext()).enablePendingPurchases()
                .setListener((result, purchases) -> purchaseListener.onPurchasesUpdated(result, purchases)).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing it makes the next connect() build a fresh client.
                client = null;
            }
        });
    }

    public void disconnect() {
        if (client != null) client.endConnection();
        client = null;
    }

    /** Starts the store's purchase flow for one product; its outcome goes to the listener. */
    public void purchase(Activity activity, SkuDetails details, PurchasesUpdatedListener listener) {
        connect();
        // Set before the flow starts, so the result reaches this caller.
        purchaseListener = listener;
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
    }

    /** The owned purchases of these products. */
    public void queryPurchases(String type, List<String> skus, PurchasesResponseListener listener) {
        connect();
        // Keeps only purchases of the requested products: asking for a and b while a and c are
        // owned returns only a.
        client.queryPurchasesAsync(type, (result, purchases) -> {
            List<Purchase> matching = new ArrayList<>();
            for (Purchase purchase : purchases) {
                if (skus.contains(purchase.getSku())) matching.add(purchase);
            }
            listener.onQueryPurchasesResponse(result, matching);
        });
    }

    public void querySkuDetails(String type, List<String> skus, SkuDetailsResponseListener listener) {
        connect();
        // The results go straight to the caller's listener, unfiltered.
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build(), listener);
    }
}
