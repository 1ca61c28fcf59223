package com.android.billingclient.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's client. The store's catalogue is the product list of the
 * stand-in server, read from the address in the system property stubs.play.url. It grants nothing
 * by itself.
 */
public class BillingClient {
    private boolean ready;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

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

    /** Answers on a background thread, as the real client does. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        new Thread(() -> {
            List<SkuDetails> details = new ArrayList<>();
            int code = 0;
            try (InputStreamReader in = new InputStreamReader(new URL(System.getProperty("stubs.play.url") + "play/skus").openStream())) {
                for (JsonObject sku : new Gson().fromJson(in, JsonObject[].class)) {
                    if (params.skus.contains(sku.get("sku").getAsString())) {
                        details.add(new SkuDetails(sku.get("sku").getAsString(), sku.get("micros").getAsLong(), sku.get("currency").getAsString()));
                    }
                }
            } catch (Exception e) {
                code = 2;
            }
            listener.onSkuDetailsResponse(new BillingResult(code), details);
        }).start();
    }
}
