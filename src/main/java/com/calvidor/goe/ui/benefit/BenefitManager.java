/*
 * Keeps a per-user new-customer offer: flags and a deadline stored in Prefs under keys ending with
 * the current user id, plus one offered Currency fetched from the server and held in a LiveData.
 * The static helpers read and write those flags. The singleton loads the offer once through
 * UserApi. fetchProductPrice asks BillingManager for the store price of the held currency's
 * product id and posts that currency again with the price. The deadline is fixed and stored the
 * first time it is read for a user, so a countdown resumed later keeps the same end time.
 */
package com.calvidor.goe.ui.benefit;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.SkuDetails;
import com.calvidor.goe.config.TimeLimitConfig;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.BillingManager;
import com.calvidor.goe.network.EmptyObserver;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.model.Currency;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * 福利管理
 */
public class BenefitManager {

    /**
     * Each prefix is joined with the user id, so one device keeps separate offer state for each
     * signed-in user.
     */
    private interface Const {
        String VISIT_ACKED = "mg_knubfva_"; // 是否有过访问的确认
        String USER_DEADLINE = "mg_knubd_"; // 本次活动截止日期
        String COUPON_USED = "mg_knuds_"; // 福利是否已使用
        String BENEFIT_STATE = "mg_knubs_"; // 新客福利状态。0：结束福利 1：开启福利
    }

    private static class InstanceHolder {
        public static final BenefitManager INSTANCE = new BenefitManager();
    }

    public static BenefitManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Held weakly so the loaded config may be collected; getConfig reloads it from
     * TimeLimitConfig.load() whenever the reference is empty.
     */
    private static WeakReference<TimeLimitConfig> cachedConfig;

    public static TimeLimitConfig getConfig() {
        TimeLimitConfig config = null;

        if (cachedConfig != null) config = cachedConfig.get();

        if (config == null) {
            config = TimeLimitConfig.load();
            cachedConfig = new WeakReference<>(config);
        }

        return config;
    }

    /**
     * timeLimit is counted in minutes, so a value of 30 gives 30 * 60 * 1000 = 1,800,000 ms.
     */
    public static long getDurationMillis() {
        return getConfig().timeLimit * 60L * 1000L;
    }

    public static boolean isBenefitEnabled() {
        // With nothing stored, the default 1 counts as enabled; resetBenefitState is the only
        // writer here and stores 0.
        int value = Prefs.get(Const.BENEFIT_STATE + UserSession.getUserId(), 1);
        return value == 1;
    }

    public static boolean isVisitAcked() {
        return Prefs.get(Const.VISIT_ACKED + UserSession.getUserId(), false);
    }

    public static void setVisitAcked(boolean acked) {
        Prefs.put(Const.VISIT_ACKED + UserSession.getUserId(), acked);
    }

    public static void markCouponUsed() {
        Prefs.put(Const.COUPON_USED + UserSession.getUserId(), 1);
    }

    public static void resetBenefitState() {
        Prefs.put(Const.BENEFIT_STATE + UserSession.getUserId(), 0);
    }

    public static boolean isNewUser() {
        int couponUsed = Prefs.get(Const.COUPON_USED + UserSession.getUserId(), 0);
        return couponUsed == 0;
    }

    private MutableLiveData<Currency> benefitLiveData = new MutableLiveData<>();

    /**
     * Set while a currency request is in flight so a repeated loadProduct does not start a second
     * one; onNext and onError both clear it.
     */
    private boolean requesting = false;

    private BenefitManager() {
    }

    private void fetchProductPrice() {
        if (benefitLiveData.getValue() == null) {
            return;
        }

        Currency currency = benefitLiveData.getValue();

        BillingManager.getInstance().querySkuDetails(
                "inapp",
                Collections.singletonList(currency.productId),
                (result, details) -> {
                    // 0 is the Play Billing OK code; any other result leaves the offer without a
                    // store price.
                    if (result.getResponseCode() != 0) {
                        return;
                    }

                    for (SkuDetails skuDetails : details) {
                        if (TextUtils.equals(currency.productId, skuDetails.getSku())) {
                            // The store's localized price, micros and currency code are written
                            // onto the same Currency object, which is posted again so observers
                            // redraw with the store price.
                            currency.skuPrice = skuDetails.getPrice();
                            currency.skuPriceMicros = skuDetails.getPriceAmountMicros();
                            currency.skuCurrencyCode = skuDetails.getPriceCurrencyCode();
                            benefitLiveData.postValue(currency);
                            return;
                        }
                    }
                }
        );
    }

    /**
     * Each call triggers loadProduct, which returns at once when a value exists or a request is
     * pending, so all callers share one fetch.
     */
    public LiveData<Currency> getProductLiveData() {
        loadProduct();
        return benefitLiveData;
    }

    public long getDeadlineMillis() {
        // The default argument is evaluated on every call, so computeDeadline runs each time, but
        // saveDeadline leaves an existing deadline untouched and the stored value is returned. On
        // a user's first call the deadline becomes now plus the duration and is stored.
        return Prefs.get(
                Const.USER_DEADLINE + UserSession.getUserId(),
                computeDeadline() + System.currentTimeMillis()
        );
    }

    private long computeDeadline() {
        final long duration = getDurationMillis();
        saveDeadline(System.currentTimeMillis() + duration);
        return duration;
    }

    /**
     * Write-once per user: an existing deadline is never replaced, so later calls cannot extend
     * the offer.
     */
    private void saveDeadline(long deadlineMillis) {
        String key = Const.USER_DEADLINE + UserSession.getUserId();

        if (Prefs.contains(key)) return;

        Prefs.put(key, deadlineMillis);
    }

    public void loadProduct() {
        if (benefitLiveData.getValue() != null
                || requesting) {
            return;
        }

        requesting = true;

        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where requesting is cleared.
        ApiClient.create(UserApi.class)
                .getCurrencyByScene("NEWCHARGE", Prefs.getCountryCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<ApiResponse<List<Currency>>>() {

                    @Override
                    public void onNext(ApiResponse<List<Currency>> response) {
                        super.onNext(response);

                        requesting = false;

                        if (response == null
                                || !response.isSuccess()
                                || response.data == null
                                || response.data.isEmpty()) {
                            return;
                        }

                        // Only the first currency in the list is offered. A failed or empty
                        // response leaves the LiveData null, so a later loadProduct call tries
                        // again.
                        benefitLiveData.postValue(response.data.get(0));
                        fetchProductPrice();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        requesting = false;
                    }
                });
    }
}
