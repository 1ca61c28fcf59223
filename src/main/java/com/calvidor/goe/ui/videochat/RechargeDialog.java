/*
 * Shows a one-product recharge offer and starts a purchase when it is tapped. Construction
 * connects billing and requests the "WRECHARGE" product list. ProductsCallback stores that list
 * and shows the first product, then BillingQueryListener adds store prices for it. Tapping the
 * product goes through PaymentHelper.pay, and PayResultListener forwards each result to the
 * caller's PayCallback. The three nested listeners hold the dialog only weakly and act only if it
 * still exists. An empty or failed product response closes the dialog, dismiss clears the activity
 * reference, and detaching from the window disconnects billing.
 */
package com.calvidor.goe.ui.videochat;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.calvidor.goe.MeetMangoApp;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.BillingManager;
import com.calvidor.goe.network.EmptyObserver;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.model.Currency;
import com.calvidor.goe.ui.my.HolderActions;
import com.calvidor.goe.ui.my.PaymentHelper;
import com.calvidor.goe.ui.my.WalletDialog;
import com.calvidor.goe.utils.DensityUtils;
import com.calvidor.goe.utils.Logger;
import com.mangolive.video.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 点击直接拉起支付的弹窗
 */
public class RechargeDialog extends Dialog implements View.OnClickListener{

    private ViewGroup coinLayout;
    /**
     * Held weakly so the dialog does not keep the activity reachable; dismiss sets it to null,
     * after which getHostActivity returns null.
     */
    private WeakReference<FragmentActivity> contextRef;
    PaymentHelper.PayCallback callback;

    private TextView coinNumberText;

    private TextView priceText;
    private ImageView hotIcon;
    private TextView priceDescText;
    private TextView discountText;
    /**
     * Reused for each billing query and cleared first, so only the id of the first product is ever
     * queried.
     */
    private List<String> skuList = new ArrayList<>();

    private WalletDialog walletDialog;

    /**
     * Set by ProductsCallback from the server response; it stays null until then, and the click
     * and refresh paths treat null and empty alike.
     */
    private List<Currency> products;
    private final String from;
    private String payChannel;
    private String preFrom;

    public RechargeDialog(FragmentActivity context, PaymentHelper.PayCallback callback, String from, String preFrom) {
        super(context, R.style.DialogStyle);
        // Billing is connected before anything else so the later SKU query has a client;
        // onDetachedFromWindow makes the matching disconnect.
        BillingManager.getInstance().connect();
        // Window attributes are set before setContentView inflates the layout.
        setupWindow();
        contextRef = new WeakReference<>(context);
        this.callback = callback;
        this.from = from;
        this.preFrom = preFrom;
        // Cancel and outside touch are disabled, so the dialog only closes through its buttons, a
        // payment result or a failed product load.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.meet_dialog_recharge);
        initViews();
        // Runs last because the response callback writes into the views found by initViews.
        loadWalletProducts();
    }

    /**
     * Renders only the first product, then asks billing for the store price of that one id.
     */
    private void refreshProducts() {
        if (products == null || products.isEmpty()) {
            dismiss();
            return;
        }

        Currency product1 = products.get(0);

        skuList.clear();
        // If the first entry is null, skuList stays empty and the billing query is still sent with
        // no ids.
        if (product1 != null) {
            priceText.setText(product1.getPriceText());
            skuList.add(product1.productId);
            coinNumberText.setText(String.valueOf(product1.coins));

            // A discount outranks the best tag. With discount 15, the badge reads "15%"
            // over "off" on two lines.
            if (product1.discount > 0) {
                hotIcon.setVisibility(View.VISIBLE);
                hotIcon.setImageResource(R.drawable.meet_vip_discount_icon);
                discountText.setVisibility(View.VISIBLE);
                discountText.setText(product1.discount + "%\noff");
            } else if (product1.bestTag == 1) {
                hotIcon.setVisibility(View.VISIBLE);
                hotIcon.setImageResource(R.drawable.meet_vip_best_icon);
            } else {
                discountText.setVisibility(View.GONE);
                hotIcon.setVisibility(View.GONE);
            }
        }

        // The result comes back through BillingQueryListener, which updates the price only while
        // the dialog is still showing.
        BillingManager.getInstance().querySkuDetails("inapp", skuList, new BillingQueryListener(this));
    }

    private void startPay(Currency product) {
        // A missing product is reported as failure code -1; the dialog stays open.
        if (product == null) {
            if (callback != null) {
                callback.onFailed(-1);
            }

            return;
        }

        FragmentActivity context = getHostActivity();
        // If the activity is gone the attempt is only logged, and the caller's callback is not
        // told.
        if (context == null) {
            Logger.log("RechargeDialog",  "start pay failed, because the context activity is finished!");
            return;
        }

        PaymentHelper.pay(context, product, from, preFrom, new PayResultListener(this));
    }

    /**
     * Returns null after dismiss or once the activity has been collected.
     */
    private FragmentActivity getHostActivity() {
        if (contextRef != null) {
            return contextRef.get();
        }
        return null;
    }

    private void initViews() {
        coinLayout = findViewById(R.id.coin1);
        coinLayout.setOnClickListener(this);

        priceDescText = findViewById(R.id.price_desc);

        priceDescText.setText(MeetMangoApp.getInstance().getString(R.string.video_recharge_tip, 2));

        coinNumberText = findViewById(R.id.coin1_coin_number);
        priceText = findViewById(R.id.coin1_price);
        priceText.setOnClickListener(this);
        discountText = findViewById(R.id.discount_tv);
        hotIcon = findViewById(R.id.hot_icon);

        findViewById(R.id.close_icon).setOnClickListener(this);
        findViewById(R.id.tv_more_prodt).setOnClickListener(this);
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        int padding = 0;
        window.getDecorView().getLayoutParams();
        window.getDecorView().setPadding(padding, padding, padding, padding);

        WindowManager.LayoutParams wlp = window.getAttributes();
        // The width is 80% of the screen width, truncated: a 1080 px screen gives 864 px.
        wlp.width = (int) (DensityUtils.getScreenWidth() * 0.8f);
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.dimAmount = 0.7f;
        // This assignment replaces all existing window flags with FLAG_DIM_BEHIND alone, and that
        // flag makes dimAmount 0.7 darken what lies behind.
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.gravity = Gravity.CENTER;
        wlp.format = PixelFormat.RGBA_8888;
        window.setAttributes(wlp);
    }

    private void loadWalletProducts() {
        UserApi api = ApiClient.create(UserApi.class);
        // The network call runs on the io scheduler and the result is delivered on the main
        // thread, because ProductsCallback touches the views.
        api.getCurrencyByScene("WRECHARGE", Prefs.getCountryCode()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProductsCallback(this));
    }

    public void onBillingProducts(List<SkuDetails> skuDetailsList) {
        if (products == null || products.isEmpty()) {
            dismiss();
            return;
        }

        // Copies price, micros and currency code onto each product whose productId equals a
        // returned SKU; the first match wins, and products with no match keep their earlier
        // values.
        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
            for (Currency product : products) {
                for (SkuDetails sku : skuDetailsList) {
                    if (TextUtils.equals(product.productId, sku.getSku())) {
                        product.skuPrice = sku.getPrice();
                        product.skuPriceMicros = sku.getPriceAmountMicros();
                        product.skuCurrencyCode = sku.getPriceCurrencyCode();
                        break;
                    }
                }
            }
            Currency product1 = products.get(0);
            // Only the first product's price is redrawn, since it is the only one shown.
            priceText.setText(product1.getPriceText());
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the reference means later clicks on "more products" and later payment attempts
        // find no activity.
        contextRef = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_icon:
                // With no callback the close button does nothing and the dialog stays open.
                if (callback == null) {
                    return;
                }
                callback.onFailed(-1);
                break;
            case R.id.tv_more_prodt:
                FragmentActivity context = getHostActivity();
                if (context == null || context.isFinishing()) {
                    return;
                }
                // The wallet dialog gets the same callback, and this dialog then dismisses through
                // the shared dismiss after the switch.
                walletDialog = WalletDialog.newInstance(from, preFrom, callback);
                walletDialog.show(context.getSupportFragmentManager(), "wallet_dialog");
                break;
            case R.id.coin1:
                coinLayout.setBackground(MeetMangoApp.getInstance().getResources().getDrawable(R.drawable.meet_vip_red_border));
                // No products means failure code -1; unlike the close button, the dialog is not
                // dismissed.
                if (products == null || products.size() < 1) {
                    if (callback != null) {
                        callback.onFailed(-1);
                    }

                    return;
                }

                Currency product1 = products.get(0);
                startPay(product1);
                // Returns without dismissing: the dialog stays up until PayResultListener reports
                // failure or success.
                return;
            default:
                // Any other id, including the price text's, returns without action.
                return;
        }

        dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BillingManager.getInstance().disconnect();
    }

    @Override
    public void show() {
        super.show();
    }

    private static class BillingQueryListener implements SkuDetailsResponseListener {

        private WeakReference<RechargeDialog> outerRef;

        public BillingQueryListener(RechargeDialog outer) {
            outerRef = new WeakReference<>(outer);
        }

        private RechargeDialog getOuter() {
            if (outerRef != null) {
                return outerRef.get();
            }
            return null;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
            // A response code of 0 is the Billing library's OK; other codes are ignored and the
            // price stays as the server sent it.
            if (result.getResponseCode() == 0) {
                RechargeDialog outer = getOuter();
                if (outer != null && outer.isShowing()) {
                    outer.onBillingProducts(skuDetailsList);
                }
            }
        }
    }

    private static class PayResultListener implements PaymentHelper.PayCallback {

        private WeakReference<RechargeDialog> outerRef;

        PayResultListener(RechargeDialog outer) {
            outerRef = new WeakReference<>(outer);
        }

        private RechargeDialog getOuter() {
            if (outerRef != null) {
                return outerRef.get();
            }
            return null;
        }

        @Override
        public void onPaytmSelected() {
            RechargeDialog outer = getOuter();
            if (outer == null) {
                return;
            }

            if (outer.callback != null) {
                outer.callback.onPaytmSelected();
            }


            outer.payChannel = "mg_paytm";
        }

        @Override
        public void onPayStarted() {
            // Passes this listener to HolderActions when payment starts; onPayFinished makes the
            // matching reset call.
            HolderActions.bindHolder(this);
        }

        @Override
        public void onGooglePaySelected() {
            RechargeDialog outer = getOuter();
            if (outer == null) {
                return;
            }

            if (outer.callback != null) {
                outer.callback.onGooglePaySelected();
            }

            outer.payChannel = "mg_gppay";
        }

        @Override
        public void onPayFinished() {
            HolderActions.resetHolder(this);
        }

        @Override
        public void onFailed(int state) {
            RechargeDialog outer = getOuter();
            if (outer == null) {
                return;
            }

            // The dialog is dismissed only when a callback exists; without one, the failure leaves
            // it open.
            if (outer.callback != null) {
                outer.callback.onFailed(state);
                outer.dismiss();
            }
        }

        @Override
        public void onSuccess() {
            RechargeDialog outer = getOuter();
            if (outer == null) {
                return;
            }

            // As with failure, success closes the dialog only when a callback is present, after
            // the callback has been told.
            if (outer.callback != null) {
                outer.callback.onSuccess();
                outer.dismiss();
            }
        }
    }

    private static class ProductsCallback extends EmptyObserver<ApiResponse<List<Currency>>> {

        private WeakReference<RechargeDialog> outerRef;

        ProductsCallback(RechargeDialog outer) {
            outerRef = new WeakReference<>(outer);
        }

        private RechargeDialog getOuter() {
            if (outerRef != null) {
                return outerRef.get();
            }
            return null;
        }

        @Override
        public void onNext(ApiResponse<List<Currency>> response) {
            // The base observer is called first, then the dialog is updated only if it still
            // exists.
            super.onNext(response);

            RechargeDialog outer = getOuter();
            if (outer == null) {
                return;
            }

            // A null, unsuccessful or data-less response closes the dialog. An empty list passes
            // this check, and refreshProducts then closes the dialog.
            if (response == null || !response.isSuccess() || response.data == null) {
                outer.dismiss();
                return;
            }

            outer.products = response.data;
            outer.refreshProducts();
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);

            RechargeDialog outer = getOuter();
            if (outer == null) {
                return;
            }

            // Any request error closes the dialog, so it is never left open without a product.
            outer.dismiss();
        }
    }
}
