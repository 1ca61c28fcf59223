/*
 * Handles payment events for the one-free repurchase card. onPayStarted and onPayFinished pass
 * this callback to HolderActions. On success the offer is reset, the card is removed from the list
 * and the login activity starts.
 */
package com.calvidor.goe.ui.my;

import com.calvidor.goe.promo.offer.repurchase.OneFreeManager;
import com.calvidor.goe.ui.login.LoginMangoActivity;

class RepurchaseCallback implements PaymentHelper.PayCallback {

    final int position;
    final WalletFragment.RepurchaseViewHolder holder;

    RepurchaseCallback(WalletFragment.RepurchaseViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onGooglePaySelected() {
    }

    @Override
    public void onPaytmSelected() {

    }

    @Override
    public void onPayStarted() {
        HolderActions.bindHolder(this);
    }

    @Override
    public void onSuccess() {
        OneFreeManager.getInstance().reset();
        // position is the adapter index captured when the card was bound; removing that row from
        // items before notifying keeps the adapter's count equal to the list size.
        holder.fragment.items.remove(position);
        holder.fragment.adapter.notifyItemRemoved(position);
        LoginMangoActivity.start(holder.fragment.context);
    }

    @Override
    public void onFailed(int code) {

    }

    @Override
    public void onPayFinished() {
        HolderActions.resetHolder(this);
    }
}
