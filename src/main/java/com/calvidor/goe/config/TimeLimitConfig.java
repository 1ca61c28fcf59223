package com.calvidor.goe.config;

import com.google.gson.annotations.SerializedName;

public class TimeLimitConfig {

    @SerializedName("time_limit")
    public long timeLimit = 120;

    /**
     * Never returns null. It falls back to a new instance with timeLimit 120.
     */
    public static TimeLimitConfig load() {
        return ConfigLoader.fetchOrDefault("M_100005",
                TimeLimitConfig.class, TimeLimitConfig::new);
    }
}
