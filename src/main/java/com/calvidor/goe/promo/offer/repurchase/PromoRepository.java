/*
 * Stores per-user promo flags in Prefs under a prefix plus the current user id. Reads the promo
 * switch from SwitchConfig and starts the network load of the one-free products.
 */
package com.calvidor.goe.promo.offer.repurchase;

import androidx.lifecycle.LiveData;

import com.calvidor.goe.config.SwitchConfig;
import com.calvidor.goe.network.NetworkBoundResource;
import com.calvidor.goe.network.Resource;
import com.calvidor.goe.network.model.Currency;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.prefs.Prefs;

import java.util.List;

public class PromoRepository {
    public static final boolean isAsShown() {
        // Only an exact 1 counts as shown; a user with no entry reads the default 0 and counts as
        // not shown.
        return Prefs.getInt("mg_koursoas" + UserSession.getUserId(), 0) == 1;
    }

    public static final void markDcShown() {
        Prefs.putInt("mg_koursoncdc" + UserSession.getUserId(), 1);
    }

    public static final void markAsShown() {
        Prefs.putInt("mg_koursoas" + UserSession.getUserId(), 1);
    }

    public static final SwitchConfig getSwitchConfig() {
        return SwitchConfig.load();
    }

    public static final LiveData<Resource<List<Currency>>> loadFreeOffer() {
        // Asks for currencies of the GETONEFREE scene for the stored country code; OneFreeManager
        // caches the LiveData returned.
        return NetworkBoundResource.load(UserApi.class, api -> api.getCurrencyByScene("GETONEFREE", Prefs.getCountryCode()));
    }

    public static final boolean isSwitchEnabled() {
        // Calls SwitchConfig.load on every check.
        return getSwitchConfig().enabled;
    }
}
