/*
 * A singleton that holds a LiveData of Balance. setBalance first stores the value in UserSession
 * and then posts it; refresh fetches getCoinLeft through RequestHelper and passes a non-null
 * answer to setBalance. A failed refresh changes nothing.
 */
package com.calvidor.goe.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calvidor.goe.network.ApiCallback;
import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.model.Balance;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.network.user.UserSession;

/**
 * The user's coin balance, kept in UserSession and published to the screens that show it.
 */
public class BalanceProvider {
    private static final BalanceProvider INSTANCE = new BalanceProvider();
    private final MutableLiveData<Balance> balanceLiveData = new MutableLiveData<>();

    public static BalanceProvider getInstance() {
        return INSTANCE;
    }

    public LiveData<Balance> getBalanceLiveData() {
        return balanceLiveData;
    }

    public void setBalance(long balance) {
        UserSession.setBalance(balance);
        // postValue may be called from any thread and delivers on the main thread; when several
        // posts come before delivery, only the last one reaches observers.
        balanceLiveData.postValue(new Balance(balance));
    }

    public void refresh() {
        RequestHelper.request(ApiClient.create(UserApi.class).getCoinLeft(), new ApiCallback<Balance>() {
            @Override
            public void onSuccess(Balance balance) {
                if (balance != null) setBalance(balance.getBalance());
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
}
