/*
 * Shows a full-screen offer dialog for first-time buyers that the back key cannot close, driven by
 * BenefitViewModel. Once the Currency arrives it fills in discount, coins, bonus and price, and it
 * shows the countdown throughout. It closes itself when the benefit turns off. A tap on pay starts
 * PaymentHelper with a lazily built PayCallback, which on success ends the offer in prefs, marks
 * the coupon used, records the paid billing state and reports analytics. On dismissal the dismiss
 * listener is told whether a payment succeeded.
 */
package com.calvidor.goe.ui.benefit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.calvidor.goe.analytics.Analytics;
import com.calvidor.goe.core.manager.ChatManager;
import com.calvidor.goe.core.manager.bean.BillingStatus;
import com.calvidor.goe.im.dialog.ImDialogs.DismissListener;
import com.calvidor.goe.im.dialog.ImDialogs.ShowListener;
import com.calvidor.goe.network.model.Currency;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.ui.login.LoginMangoActivity;
import com.calvidor.goe.ui.my.HolderActions;
import com.calvidor.goe.im.event.EventBusHelper;
import com.calvidor.goe.ui.my.PaymentHelper;
import com.calvidor.goe.ui.my.PaymentHelper.PayCallback;
import com.mangolive.video.R;

import java.util.HashMap;

/**
 * 新客福利大礼包弹框
 */
public class NewUserBenefitDialog extends DialogFragment {

    private String from;
    private BenefitViewModel viewModel;

    private DismissListener dismissListener;
    /**
     * Set only in onSuccess and handed to the dismiss listener, so a paid close can be told apart
     * from a plain one.
     */
    private boolean paidFlag = false;
    private ShowListener showListener;
    private PayCallback payCallback;

    /**
     * Any one condition is enough to skip: the offer is off, the coupon is already used, the
     * balance is positive, the version is old, or billing is marked paid. It returns false only
     * when none applies.
     */
    public static boolean shouldSkipDialog() {
        if (!BenefitManager.isBenefitEnabled()) {
            // 关闭了活动
            return true;
        }

        if (!BenefitManager.isNewUser()) {
            // 不满足资格
            return true;
        }

        if (UserSession.getBalance() > 0) {
            // 余额大于 0
            return true;
        }

        if (UserSession.isOldVersion()) {
            return true;
        }

        if (BillingStatus.isPaid()) {
            return true;
        }

        return false;
    }

    private void startPayment(Currency currency) {
        // Checked again at tap time, since the offer may have ended or a payment may have landed
        // after the dialog was shown.
        if (shouldSkipDialog()) {
            return;
        }

        // Built once and reused for later taps; onDismiss and onDestroy drop it.
        if (payCallback == null) {
            payCallback = new PayCallback() {

                @Override
                public void onPaytmSelected() {
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("mg_k_from", from);
                    param.put("mg_paytype", "mg_paytm");
                    Analytics.trackAppsFlyerEvent("mg_benefit_pay_type_click", param);
                }

                @Override
                public void onGooglePaySelected() {
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("mg_k_from", from);
                    param.put("mg_paytype", "mg_gppay");
                    Analytics.trackAppsFlyerEvent("mg_benefit_pay_type_click", param);
                }

                @Override
                public void onPayStarted() {
                    HolderActions.bindHolder(this);
                }

                @Override
                public void onPayFinished() {
                    HolderActions.resetHolder(this);
                }

                @Override
                public void onSuccess() {
                    // paidFlag is set before dismissAllowingStateLoss so that onDismiss reports
                    // the payment as done.
                    paidFlag = true;
                    // Turning the benefit off here, and marking the coupon used below, makes
                    // shouldSkipDialog true for this user from then on.
                    BenefitManager.resetBenefitState();
                    BenefitManager.setVisitAcked(false);

                    EventBusHelper.post(PaymentSuccessEvent.class);

                    // Dismisses only while visible, because the result can arrive after the dialog
                    // has already closed.
                    if (isVisible()) {
                        dismissAllowingStateLoss();
                    }

                    Activity activity = getActivity();

                    if (activity != null && !activity.isFinishing()) {
                        LoginMangoActivity.start(activity);
                    }

                    BenefitManager.markCouponUsed();

                    BillingStatus status = ChatManager.getInstance().getBillingStatus();

                    if (status != null) {
                        status.paid = true;
                        ChatManager.getInstance().saveBillingStatus(status);
                    }

                    HashMap<String, Object> param = new HashMap<>();
                    param.put("mg_k_from", from);
                    Analytics.trackAppsFlyerEvent("mg_benefit_pay_success", param);
                }

                @Override
                public void onFailed(int failedCode) {
                }
            };
        }

        // The click event is tracked after PaymentHelper.pay returns, for every tap that passes
        // the skip check.
        PaymentHelper.pay(getActivity(), currency, null, null, payCallback);

        HashMap<String, Object> param = new HashMap<>();
        param.put("mg_k_from", from);
        Analytics.trackAppsFlyerEvent("mg_benefit_dialog_click", param);
    }

    private void bindViews(View view) {
        View payButton = view.findViewById(R.id.pay);
        TextView timerText = view.findViewById(R.id.timer);
        TextView discountText = view.findViewById(R.id.discount);
        TextView coinNumText = view.findViewById(R.id.pay_btn_coin_num);
        TextView coinBonusText = view.findViewById(R.id.pay_btn_coin_bonus_num);
        TextView priceText = view.findViewById(R.id.pay_btn_price);

        // Disabled until a Currency arrives, so no tap can start a payment without one.
        payButton.setEnabled(false);

        // Only false has an effect, and it dismisses the dialog. That happens at once if the
        // stored state is already off when the view becomes active, or later when the countdown
        // ends.
        viewModel.getPayEnabled().observe(getViewLifecycleOwner(), enabled -> {
            if (!enabled) {
                payButton.setEnabled(enabled);
                dismissAllowingStateLoss();
            }
        });

        viewModel.getBenefitLiveData().observe(getViewLifecycleOwner(), currency -> {
            discountText.setText(String.valueOf(currency.discount).concat("%"));
            coinNumText.setText(String.valueOf(currency.coins));
            priceText.setText(currency.getPriceText());

            payButton.setEnabled(true);
            // The listener is replaced for each new Currency, so a tap pays for the most recently
            // posted offer.
            payButton.setOnClickListener(v -> startPayment(currency));

            int bonus = currency.bonusCoins;

            if (bonus > 0) {
                coinBonusText.setText(String.valueOf(bonus).concat(" free"));
            } else {
                // With no bonus the whole free-coin row is hidden, and a later Currency that does
                // have a bonus does not show it again.
                view.findViewById(R.id.free_coin_wrapper).setVisibility(View.GONE);
            }
        });

        viewModel.getCountdownText().observe(getViewLifecycleOwner(), timerText::setText);

        view.findViewById(R.id.close).setOnClickListener(v -> dismissAllowingStateLoss());

        // 标记已经看过福利弹框
        if (!BenefitManager.isVisitAcked()) {
            BenefitManager.setVisitAcked(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        final Dialog dialog = getDialog();

        if (dialog == null) {
            super.onActivityCreated(savedInstanceState);
            return;
        }

        final Window window = dialog.getWindow();

        if (window == null) {
            return;
        }

        // requestFeature has to come before super, because the superclass sets the dialog's
        // content view there and window features cannot be requested after that.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final WindowManager.LayoutParams attributes = window.getAttributes();
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        attributes.dimAmount = 0.7f;
        attributes.width = metrics.widthPixels;
        attributes.height = metrics.heightPixels;
        window.setAttributes(attributes);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // 不可关闭
        dialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        dialog.setOnShowListener(dialogInterface -> {
            HashMap<String, Object> param = new HashMap<>();
            param.put("mg_k_from", from);
            Analytics.trackAppsFlyerEvent("mg_benefit_dialog_show", param);

            if (showListener != null) {
                showListener.onShow(dialogInterface);
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.meet_dialog_new_user_benefit, container, false);

        // Scoped to this fragment, so the ViewModel and its countdown survive configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(BenefitViewModel.class);

        bindViews(contentView);

        return contentView;
    }

    @Override
    public void onDestroy() {
        dismissListener = null;
        payCallback = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is told whether payment succeeded and is then cleared, so it fires at most
        // once per instance.
        if (dismissListener != null) dismissListener.onDismissed(paidFlag);
        dismissListener = null;
        payCallback = null;
        super.onDismiss(dialog);
    }
}
