/*
 * A full-screen dialog fragment that offers the one-free product and starts its purchase. tryShow
 * checks the switch and the activity state before adding it. The view then observes the products
 * through PromoViewModel, shows server prices, refines them with store billing details, and wires
 * the pay button to a purchase or a retry. On payment success it dismisses itself, resets
 * OneFreeManager and starts LoginMangoActivity. onDismiss tells the dismiss listener whether a
 * purchase happened.
 */
package com.calvidor.goe.promo.offer.repurchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.calvidor.goe.im.dialog.ImDialogs.DismissListener;
import com.calvidor.goe.im.dialog.ImDialogs.ShowListener;
import com.calvidor.goe.network.BillingManager;
import com.calvidor.goe.network.Resource;
import com.calvidor.goe.network.model.Currency;
import com.calvidor.goe.ui.login.LoginMangoActivity;
import com.calvidor.goe.ui.my.HolderActions;
import com.calvidor.goe.ui.my.PaymentHelper;
import com.mangolive.video.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class RepurchaseDialog extends DialogFragment {
    /**
     * Told on dismiss whether the purchase succeeded; it is cleared on dismiss and on destroy, so
     * it fires at most once.
     */
    private DismissListener callback;
    /**
     * Built on the first purchase attempt and reused for later attempts in the same dialog.
     */
    private PaymentHelper.PayCallback loginCallback;
    private TextView newPriceText;
    private TextView originalPriceText;
    private TextView discountText;
    private TextView payBtnPriceText;
    private View payButton;
    /**
     * Set only in the payment onSuccess callback and passed to the dismiss listener.
     */
    private boolean purchased = false;
    private ShowListener showListener;
    /**
     * Assigned in onCreateView before initViews observes through it.
     */
    private PromoViewModel viewModel;

    /**
     * Holds the dialog weakly so a late billing reply does not keep it alive. The reply is applied
     * only while the fragment is still added.
     */
    private static class ProductQueryListener implements SkuDetailsResponseListener {
        private final Currency product;
        private WeakReference<RepurchaseDialog> dialogRef;

        public ProductQueryListener(Currency currency, RepurchaseDialog repurchaseDialog) {
            this.product = currency;
            this.dialogRef = new WeakReference<>(repurchaseDialog);
        }

        @Override
        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails) {
            if (this.dialogRef.get() != null && this.dialogRef.get().isAdded()) {
                this.dialogRef.get().applyBillingDetails(this.product, skuDetails);
            }
        }
    }

    /**
     * Each listener is optional and set only when non-null; the class name serves as the fragment
     * tag.
     */
    private static void show(FragmentActivity activity, FragmentManager fragmentManager, DismissListener dismissListener, ShowListener showListener, String sourceTag) {
        RepurchaseDialog showDialog = new RepurchaseDialog();
        if (dismissListener != null) {
            showDialog.setCallback(dismissListener);
        }
        if (showListener != null) {
            showDialog.setShowListener(showListener);
        }
        if (!TextUtils.isEmpty(sourceTag)) {
            showDialog.setSourceTag(sourceTag);
        }
        showDialog.show(fragmentManager, RepurchaseDialog.class.getName());
    }

    private void setCallback(DismissListener dismissListener) {
        this.callback = dismissListener;
    }

    private void setShowListener(ShowListener showListener) {
        this.showListener = showListener;
    }

    private void bindPrice(Currency currency) {
        this.payBtnPriceText.setText(R.string.meet_dialog_freeone_benefit_btn);
        this.newPriceText.setText(currency.getNewPriceText());
        // Shows half the coins followed by " x2", so 300 coins shows "150 x2". Integer division
        // drops the remainder, so 301 also shows 150.
        this.discountText.setText(String.valueOf(currency.coins / 2).concat(" x2"));
        // Strike through the original price
        this.originalPriceText.setPaintFlags(this.originalPriceText.getPaintFlags() | 16);
        this.originalPriceText.setText(currency.getOriginalPriceText());
    }

    private void applyBillingDetails(Currency currency, List<SkuDetails> skuDetails) {
        if (skuDetails != null && !skuDetails.isEmpty()) {
            for (SkuDetails skuDetail : skuDetails) {
                // Only the first SKU whose id matches is applied. A null or empty list, or no
                // match, leaves the server prices on screen.
                if (TextUtils.equals(currency.productId, skuDetail.getSku())) {
                    // This Currency is the object held in the cached resource list, so the store
                    // prices stay on it for later reads; bindPrice then redraws from it.
                    currency.setPricing(skuDetail.getPriceCurrencyCode(), skuDetail.getPriceAmountMicros());
                    currency.skuPriceMicros = skuDetail.getPriceAmountMicros();
                    currency.skuPrice = skuDetail.getPrice();
                    currency.skuCurrencyCode = skuDetail.getPriceCurrencyCode();
                    bindPrice(currency);
                    return;
                }
            }
        }
    }

    private void setSourceTag(String sourceTag) {
    }

    /**
     * False when the switch is off, the activity is null or finishing, or the manager's state is
     * saved.
     */
    private static boolean canShow(FragmentActivity activity) {
        if (!PromoRepository.isSwitchEnabled() || activity == null || activity.isFinishing()) {
            return false;
        }
        // Showing after state is saved would make the fragment commit throw, so this is checked
        // last.
        return !activity.getSupportFragmentManager().isStateSaved();
    }

    public static boolean tryShow(FragmentActivity activity, DismissListener dismissListener, String sourceTag) {
        if (!canShow(activity)) {
            return false;
        }
        // The show listener marks the offer shown only when the dialog window actually appears,
        // not when tryShow returns true.
        show(activity, activity.getSupportFragmentManager(), dismissListener, dialog -> {
            PromoRepository.markAsShown();
            PromoRepository.markDcShown();
        }, sourceTag);
        return true;
    }

    private final void showRetry() {
        // The pay button becomes a retry that observes again. A failed or empty request is
        // refetched because getProductsLiveData reuses only a pending request or a product.
        Toast.makeText(getContext(), R.string.click_to_refresh, Toast.LENGTH_SHORT).show();
        this.payButton.setOnClickListener(view -> observeProducts());
        this.payButton.setEnabled(true);
        this.payBtnPriceText.setText(R.string.meet_network_error_retry_btn);
    }

    private void startPurchase(Currency currency) {
        reset();
        // PaymentHelper.pay runs only when canRepurchase returns false.
        if (!canRepurchase()) {
            if (this.loginCallback == null) {
                this.loginCallback = new PaymentHelper.PayCallback() {
                    @Override
                    public void onPayStarted() {
                    }

                    @Override
                    public void onPayPending() {
                        HolderActions.bindHolder(this);
                    }

                    @Override
                    public void onPayCanceled() {
                    }

                    @Override
                    public void onPayCompleted() {
                        HolderActions.resetHolder(this);
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onSuccess() {
                        // Set before dismissing, so onDismiss reports true to the listener.
                        RepurchaseDialog.this.purchased = true;
                        if (RepurchaseDialog.this.isVisible()) {
                            // Dismissing without a state check avoids an exception if this
                            // callback arrives after the activity saved its state.
                            RepurchaseDialog.this.dismissAllowingStateLoss();
                        }
                        // Writes the redeemed flag, so shouldShowOneFree returns false after this.
                        OneFreeManager.getInstance().reset();
                        Activity activity = RepurchaseDialog.this.getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            LoginMangoActivity.start(activity);
                        }
                    }
                };
            }
            PaymentHelper.pay(getActivity(), currency, null, null, this.loginCallback);
        }
    }

    private void queryProducts(Currency currency) {
        // Queries a single in-app SKU by the product id.
        BillingManager.getInstance().querySkuDetails("inapp", Collections.singletonList(currency.productId), new ProductQueryListener(currency, this));
    }

    private static boolean canRepurchase() {
        return false;
    }

    private void initViews(View rootView) {
        this.payButton = rootView.findViewById(R.id.pay);
        this.payBtnPriceText = (TextView) rootView.findViewById(R.id.pay_btn_price);
        this.newPriceText = (TextView) rootView.findViewById(R.id.new_price);
        this.originalPriceText = (TextView) rootView.findViewById(R.id.original_price);
        this.discountText = (TextView) rootView.findViewById(R.id.discount);
        // If the LiveData already holds a value, the new observer receives it right away.
        observeProducts();
        rootView.findViewById(R.id.close).setOnClickListener(view -> dismissAllowingStateLoss());
    }

    private void observeProducts() {
        // The observer is tied to the view lifecycle, so updates stop once the view is destroyed.
        this.viewModel.getProducts().observe(getViewLifecycleOwner(), resource -> {
            if (resource != null) {
                Resource.Status status = resource.getStatus();
                if (status == Resource.Status.LOADING) {
                    // The button stays disabled while loading, so no purchase can start without a
                    // product.
                    this.payButton.setEnabled(false);
                    this.payBtnPriceText.setText(R.string.loading);
                } else if (status == Resource.Status.SUCCESS) {
                    List<Currency> list = resource.getData();
                    // A successful but empty list is treated like an error.
                    if (list == null || list.isEmpty()) {
                        showRetry();
                        return;
                    }
                    // Only the first product is offered; its server prices show at once, and the
                    // store query may replace them later.
                    Currency currency = list.get(0);
                    bindPrice(currency);
                    queryProducts(currency);
                    // The listener captures this currency; a later result installs a new listener
                    // with its own product.
                    this.payButton.setOnClickListener(view -> startPurchase(currency));
                    this.payButton.setEnabled(true);
                } else if (status == Resource.Status.ERROR) {
                    showRetry();
                }
            }
        });
    }

    private void reset() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The no-title feature must be requested before super.onActivityCreated sets the
                // dialog's content, because requestFeature after the content is set throws.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                super.onActivityCreated(savedInstanceState);
                // A transparent background, 70% dim behind, and a window sized to the full
                // display.
                window.setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams lp = window.getAttributes();
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                lp.dimAmount = 0.7f;
                lp.width = metrics.widthPixels;
                lp.height = metrics.heightPixels;
                window.setAttributes(lp);
                return;
            }
            return;
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Swallow the back key
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        // Runs the listener from tryShow each time the dialog is shown, which is where the offer
        // is marked shown.
        dialog.setOnShowListener(dialogInterface -> {
            ShowListener listener = this.showListener;
            if (listener != null) {
                listener.onShow(dialogInterface);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meet_dialog_old_user_repurchase, container, false);
        this.viewModel = ViewModelProviders.of(this).get(PromoViewModel.class);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        this.callback = null;
        this.loginCallback = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is read before the fields are cleared, so a second dismiss reports nothing.
        DismissListener dismissListener = this.callback;
        if (dismissListener != null) {
            dismissListener.onDismissed(this.purchased);
        }
        this.callback = null;
        this.loginCallback = null;
        super.onDismiss(dialog);
    }
}
