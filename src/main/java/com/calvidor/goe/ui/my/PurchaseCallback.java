/*
 * Handles payment events for a regular wallet product card. The selection callbacks record the pay
 * method. onPayStarted and onSuccess send tracking events built from the owning fragment's
 * parameters, and onSuccess also starts the login activity. onPayFinished hands this callback to
 * HolderActions.resetHolder, and failures are ignored.
 */
package com.calvidor.goe.ui.my;

import com.calvidor.goe.network.model.Currency;
import com.calvidor.goe.promo.offer.PromoTracker;
import com.calvidor.goe.ui.login.LoginMangoActivity;

import java.util.Map;

class PurchaseCallback implements PaymentHelper.PayCallback {
    final Currency product;
    final WalletFragment.ProductViewHolder holder;
    String payType;

    PurchaseCallback(WalletFragment.ProductViewHolder holder, Currency product) {
        this.holder = holder;
        this.product = product;
    }

    @Override
    public void onGooglePaySelected() {
        // The selection callbacks set payType before onPayStarted. If neither runs, "mg_paytype" is
        // stored as null.
        payType = "mg_gppay";
    }

    @Override
    public void onPaytmSelected() {
        payType = "mg_paytm";
    }

    @Override
    public void onPayStarted() {
        // buildParams returns a new map on each call, so adding the pay type here leaves other
        // events' parameters untouched.
        Map<String, String> params = holder.fragment.buildParams(product.productId);
        params.put("mg_paytype", payType);
        PromoTracker.trackButtonClick("wallet", params);
    }

    @Override
    public void onSuccess() {
        PromoTracker.trackPaySuccess("wallet", holder.fragment.buildParams(product.productId));
        LoginMangoActivity.start(holder.fragment.context);
        holder.fragment.setLoading(true);
    }

    @Override
    public void onFailed(int code) {

    }

    @Override
    public void onPayFinished() {
        HolderActions.resetHolder(this);
    }
}
