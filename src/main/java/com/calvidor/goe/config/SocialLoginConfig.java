package com.calvidor.goe.config;

import com.google.gson.annotations.SerializedName;

public class SocialLoginConfig {

    @SerializedName("gp_server_client_id")
    public String gpServerClientId;

    @SerializedName("fb_app_id")
    public String fbAppId;

    /**
     * Never returns null. A missing or unparsable stored entry yields an instance with both ids
     * null.
     */
    public static SocialLoginConfig load() {
        SocialLoginConfig config = ConfigLoader.fetch("M_100006", SocialLoginConfig.class);
        return config == null ? new SocialLoginConfig() : config;
    }
}
