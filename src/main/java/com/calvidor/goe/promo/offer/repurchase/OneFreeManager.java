/*
 * Decides whether the one-free offer applies and caches the product request for it.
 * shouldShowOneFree combines a redeemed flag in Prefs, the shown flag from PromoRepository and the
 * billing status. The singleton keeps the LiveData from PromoRepository, and getFirstProduct reads
 * the first product from it. reset marks the offer redeemed, marks the billing status handled and
 * drops the singleton, so the next getInstance starts with no cached request.
 */
package com.calvidor.goe.promo.offer.repurchase;

import androidx.lifecycle.LiveData;

import com.calvidor.goe.network.Resource;
import com.calvidor.goe.network.model.Currency;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.core.manager.ChatManager;
import com.calvidor.goe.core.manager.bean.BillingStatus;

import java.util.List;

public class OneFreeManager {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile OneFreeManager oneFreeManager;
    /**
     * Belongs to one instance, so callers still holding an instance from before reset keep its
     * cache.
     */
    private LiveData<Resource<List<Currency>>> cachedProducts;

    private OneFreeManager() {
    }

    public static OneFreeManager getInstance() {
        if (oneFreeManager == null) {
            synchronized (OneFreeManager.class) {
                if (oneFreeManager == null) {
                    oneFreeManager = new OneFreeManager();
                }
            }
        }
        return oneFreeManager;
    }

    public static boolean shouldShowOneFree() {
        BillingStatus billingStatus = ChatManager.getInstance().getBillingStatus();
        // 0 means not yet redeemed; reset writes 1.
        boolean notRedeemed = Prefs.getInt("mg_kouronc", 0) == 0;
        boolean offerShown = PromoRepository.isAsShown();
        if (billingStatus != null) {
            // Shows only when the offer is not redeemed and has been marked shown; a billing
            // status, if present, must also be unhandled. For example, flag 0 and marked shown but
            // status handled gives false.
            if (billingStatus.handled || !notRedeemed || !offerShown) {
                return false;
            }
            return true;
        } else if (!notRedeemed || !offerShown) {
            return false;
        } else {
            return true;
        }
    }

    public Currency getFirstProduct() {
        LiveData<Resource<List<Currency>>> liveData = this.cachedProducts;
        if (liveData != null) {
            Resource<List<Currency>> resource = liveData.getValue();
            // Only a successful resource with a non-empty list gives a product; loading, error or
            // an empty list gives null.
            if (Resource.isSuccess(resource)) {
                List<Currency> list = resource.getData();
                if (list != null && !list.isEmpty()) {
                    return list.get(0);
                }
            }
        }
        return null;
    }

    // Reuses the cached request while it loads or once it has a product; else it asks again.
    public LiveData<Resource<List<Currency>>> getProductsLiveData() {
        LiveData<Resource<List<Currency>>> liveData = this.cachedProducts;
        // A LiveData that has not posted any value yet also leads to a new request.
        if (liveData != null && liveData.getValue() != null && (this.cachedProducts.getValue().getStatus() == Resource.Status.LOADING || getFirstProduct() != null)) {
            return this.cachedProducts;
        }
        // This replaces the cached LiveData; observers of the old one stay on the old one.
        this.cachedProducts = PromoRepository.loadFreeOffer();
        return this.cachedProducts;
    }

    public void reset() {
        Prefs.putInt("mg_kouronc", 1);
        BillingStatus billingStatus = ChatManager.getInstance().getBillingStatus();
        if (billingStatus != null) {
            billingStatus.handled = true;
            ChatManager.getInstance().saveBillingStatus(billingStatus);
        }
        // The next getInstance builds a fresh manager, so the next getProductsLiveData fetches
        // again.
        oneFreeManager = null;
    }
}
