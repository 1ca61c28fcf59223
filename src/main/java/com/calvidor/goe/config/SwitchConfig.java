package com.calvidor.goe.config;

import com.google.gson.annotations.SerializedName;

public class SwitchConfig {

    @SerializedName("enable")
    public boolean enabled = false;

    /**
     * Never returns null. It falls back to a new instance with enabled false.
     */
    public static SwitchConfig load() {
        return ConfigLoader.fetchOrDefault("M_100004",
                SwitchConfig.class, SwitchConfig::new);
    }
}
