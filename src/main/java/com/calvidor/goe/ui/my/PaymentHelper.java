/*
 * Drives one in-app purchase as a chain of callbacks. pay() asks BillingManager for the product's
 * details and launches the purchase on the first match. onPurchasesUpdated then sends a completed
 * purchase's signature and JSON to the server for checking, and refreshes balance and chat state
 * only after the server accepts. Each branch ends with exactly one onPayFinished: after onSuccess,
 * after a pending purchase, or inside fail() after onFailed. Callers can therefore use
 * onPayFinished to close progress UI.
 */
package com.calvidor.goe.ui.my;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.calvidor.goe.analytics.Analytics;
import com.calvidor.goe.core.manager.ChatManager;
import com.calvidor.goe.network.ApiCallback;
import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.BillingManager;
import com.calvidor.goe.network.api.PayApi;
import com.calvidor.goe.network.model.Currency;
import com.calvidor.goe.ui.BalanceProvider;
import com.calvidor.goe.ui.RequestHelper;
import com.calvidor.goe.utils.UserUtil;

import java.util.Collections;
import java.util.List;

/**
 * Pays for a product through Google Play Billing: the store's purchase flow, then the server's
 * check of a completed purchase, then the balance and paid status are refreshed. The callback
 * hears each step and, last, that the payment finished.
 */
public class PaymentHelper {
    /** The failure codes are Google Play Billing's: 1 the user cancelled, 4 no such product, 6 an error. */
    private static final int ITEM_UNAVAILABLE = 4;
    /**
     * Used when billing reports success but hands back no purchase, and when the server check
     * fails.
     */
    private static final int ERROR = 6;

    /**
     * Only onSuccess and onFailed must be implemented; the step notifications default to doing
     * nothing.
     */
    public interface PayCallback {
        default void onGooglePaySelected() {
        }

        default void onPaytmSelected() {
        }

        default void onPayStarted() {
        }

        default void onPayPending() {
        }

        default void onPayCanceled() {
        }

        default void onPayCompleted() {
        }

        default void onPayFinished() {
        }

        void onSuccess();

        void onFailed(int code);
    }

    public static void pay(Activity activity, Currency product, String from, String preFrom, PayCallback callback) {
        // This path only uses Google Pay, so it reports that choice and the start together, before
        // any billing call.
        callback.onGooglePaySelected();
        callback.onPayStarted();
        BillingManager.getInstance().querySkuDetails("inapp", Collections.singletonList(product.productId), (result, details) -> {
            // A non-zero code is passed through unchanged, while a zero code with a null or empty
            // list fails with ITEM_UNAVAILABLE. For example, code 0 with an empty list fails with
            // 4, and code 6 fails with 6.
            if (result.getResponseCode() != 0 || details == null || details.isEmpty()) {
                fail(callback, result.getResponseCode() != 0 ? result.getResponseCode() : ITEM_UNAVAILABLE);
                return;
            }
            // Only the first detail is bought; the query asked for a single product id.
            BillingManager.getInstance().purchase(activity, details.get(0), (purchaseResult, purchases) ->
                    onPurchasesUpdated(activity, purchaseResult, purchases, callback));
        });
    }

    private static void onPurchasesUpdated(Activity activity, BillingResult result, List<Purchase> purchases, PayCallback callback) {
        // A cancel is reported here and then also falls through to fail() below. The callback
        // therefore hears onPayCanceled, onFailed(1) and onPayFinished, in that order.
        if (result.getResponseCode() == 1) {
            callback.onPayCanceled();
        }
        if (result.getResponseCode() != 0 || purchases == null || purchases.isEmpty()) {
            fail(callback, result.getResponseCode() != 0 ? result.getResponseCode() : ERROR);
            return;
        }
        // Only the first purchase in the list is handled.
        Purchase purchase = purchases.get(0);
        // State 2 is Google Play's pending purchase. Nothing is sent to the server, and the flow
        // ends without onSuccess or onFailed.
        if (purchase.getPurchaseState() == 2) {
            callback.onPayPending();
            callback.onPayFinished();
            return;
        }
        callback.onPayCompleted();
        RequestHelper.request(ApiClient.create(PayApi.class).verifyGooglePurchase(purchase.getSignature(), purchase.getOriginalJson(),
                Analytics.getAppsFlyerUid(), UserUtil.getCustomerUserId(activity)),
                new ApiCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        BalanceProvider.getInstance().refresh();
                        ChatManager.getInstance().refresh();
                        callback.onSuccess();
                        callback.onPayFinished();
                    }

                    @Override
                    public void onError(Throwable e) {
                        fail(callback, ERROR);
                    }
                });
    }

    /**
     * onFailed always comes before onPayFinished.
     */
    private static void fail(PayCallback callback, int code) {
        callback.onFailed(code);
        callback.onPayFinished();
    }
}
