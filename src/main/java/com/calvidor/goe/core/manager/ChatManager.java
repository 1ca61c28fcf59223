/*
 * Keeps the user's billing status as JSON in Prefs, and notifies observers through LiveData each
 * time a status is saved. refresh() either clears the saved status, when nobody is signed in, or
 * loads user/paid and saves the answer. The handled flag from the previously saved status is
 * carried into the new one, so a flag set on this device survives a refresh.
 */
package com.calvidor.goe.core.manager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calvidor.goe.core.manager.bean.BillingStatus;
import com.calvidor.goe.network.NetworkBoundResource;
import com.calvidor.goe.network.Resource;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.utils.JsonUtils;

/**
 * Keeps the user's billing status in Prefs and refreshes it from user/paid.
 */
public class ChatManager {
    /**
     * The Prefs key under which the status JSON is kept.
     */
    private static final String KEY_BILLING_STATUS = "mg_k_b_s";
    private static final ChatManager INSTANCE = new ChatManager();
    /**
     * Only receives successes, and only from saveBillingStatus; it never carries a loading or
     * error state.
     */
    private final MutableLiveData<Resource<BillingStatus>> billingStatusLiveData = new MutableLiveData<>();

    public static ChatManager getInstance() {
        return INSTANCE;
    }

    public BillingStatus getBillingStatus() {
        // BillingStatus.isPaid treats a null result here as unpaid.
        return JsonUtils.fromJson(Prefs.getString(KEY_BILLING_STATUS, ""), BillingStatus.class);
    }

    public void saveBillingStatus(BillingStatus status) {
        // A null status is stored as an empty string; postValue may be called from any thread.
        Prefs.putString(KEY_BILLING_STATUS, status == null ? "" : JsonUtils.toJson(status));
        // Observers take a success as a status to show, so clearing it is not posted.
        if (status != null) billingStatusLiveData.postValue(Resource.success(status));
    }

    public LiveData<Resource<BillingStatus>> getBillingStatusLiveData() {
        return billingStatusLiveData;
    }

    /**
     * Signed out, the saved status is cleared; signed in, it is fetched again. The handled flag set
     * on this device is kept.
     */
    public void refresh() {
        // Read before the fetch, because saving the fetched status overwrites it.
        BillingStatus saved = getBillingStatus();
        if (!UserSession.isLoggedIn()) {
            saveBillingStatus(null);
            return;
        }
        NetworkBoundResource.load(UserApi.class, UserApi::getPaidStatus).observeForever(resource -> {
            if (Resource.isSuccess(resource)) {
                BillingStatus status = resource.getData();
                // The server's handled value is always replaced: if the saved status had handled
                // true, the new one keeps true; with none saved it becomes false.
                status.handled = saved != null && saved.handled;
                saveBillingStatus(status);
            }
        });
    }
}
