package com.calvidor.goe.config;

import com.google.gson.annotations.SerializedName;

public class VipConfig {

    @SerializedName("vip_item_switch")
    public boolean vipItemSwitch = false;

    @SerializedName("wallet_item_switch")
    public boolean walletItemSwitch = false;

    @SerializedName("vip_show_total_price")
    public boolean vipShowTotalPrice = true;

    /**
     * Never returns null. A parse failure yields both switches off and vipShowTotalPrice true.
     */
    public static VipConfig load() {
        VipConfig config = ConfigLoader.fetch("M_100002", VipConfig.class);
        return config == null ? new VipConfig() : config;
    }
}
