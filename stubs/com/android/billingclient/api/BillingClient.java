package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Billing's client. The store is the play part of the stand-in server,
 * at the address in the system property stubs.play.url: its catalogue is the server's product
 * list, and a purchase flow answers user-cancelled unless a test's own call added a purchase of
 * that product there. It grants nothing by itself.
 */
public class BillingClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private boolean ready;
    private PurchasesUpdatedListener listener;

    /**
     * The context is ignored.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This checks nothing, so a missing listener stays null here, where the real build throws.
         */
        public BillingClient build() {
            BillingClient client = new BillingClient();
            client.listener = listener;
            return client;
        }
    }

    /**
     * This answers OK at once on the caller's thread and never calls onBillingServiceDisconnected,
     * where the real client connects asynchronously.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(0));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /** Starts the purchase; its outcome reaches the PurchasesUpdatedListener on the main thread. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // This answers OK even when not connected, where the real client answers
        // SERVICE_DISCONNECTED, and it reports any failure as code 1, user cancelled.
        new Thread(() -> {
            try {
                JsonObject bought = read("play/buy?sku=" + params.skuDetails.getSku(), JsonObject.class);
                Purchase purchase = new Purchase(bought.get("originalJson").getAsString(), bought.get("signature").getAsString());
                MAIN.post(() -> listener.onPurchasesUpdated(new BillingResult(0), Collections.singletonList(purchase)));
            } catch (Exception e) {
                MAIN.post(() -> listener.onPurchasesUpdated(new BillingResult(1), null));
            }
        }).start();
        return new BillingResult(0);
    }

    /** The purchases the store has delivered, answered on the main thread as the real client does. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        // skuType is ignored, so every purchase comes back whatever its type.
        new Thread(() -> {
            List<Purchase> purchases = new ArrayList<>();
            int code = 0;
            try {
                for (JsonObject p : read("play/purchases", JsonObject[].class)) {
                    purchases.add(new Purchase(p.get("originalJson").getAsString(), p.get("signature").getAsString()));
                }
            } catch (Exception e) {
                code = 2;
            }
            BillingResult result = new BillingResult(code);
            MAIN.post(() -> listener.onQueryPurchasesResponse(result, purchases));
        }).start();
    }

    private static <T> T read(String path, Class<T> type) throws java.io.IOException {
        try (InputStreamReader in = new InputStreamReader(new URL(System.getProperty("stubs.play.url") + path).openStream())) {
            return new Gson().fromJson(in, type);
        }
    }

    /** Answers on the main thread, as the real client does. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        new Thread(() -> {
            List<SkuDetails> details = new ArrayList<>();
            int code = 0;
            try {
                for (JsonObject sku : read("play/skus", JsonObject[].class)) {
                    if (params.skus.contains(sku.get("sku").getAsString())) {
                        details.add(new SkuDetails(sku.get("sku").getAsString(), sku.get("micros").getAsLong(), sku.get("currency").getAsString()));
                    }
                }
            } catch (Exception e) {
                code = 2;
            }
            BillingResult result = new BillingResult(code);
            MAIN.post(() -> listener.onSkuDetailsResponse(result, details));
        }).start();
    }
}
