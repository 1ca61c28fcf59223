/*
 * Exposes the one-free product LiveData from the OneFreeManager singleton, so the request is
 * shared across dialogs, not held by this ViewModel.
 */
package com.calvidor.goe.promo.offer.repurchase;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.calvidor.goe.network.Resource;
import com.calvidor.goe.network.model.Currency;

import java.util.List;

public class PromoViewModel extends ViewModel {
    public LiveData<Resource<List<Currency>>> getProducts() {
        return OneFreeManager.getInstance().getProductsLiveData();
    }
}
