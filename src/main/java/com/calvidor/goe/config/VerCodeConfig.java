package com.calvidor.goe.config;

import com.google.gson.annotations.SerializedName;

/**
 * Flag fields keep their defaults when the stored JSON omits them: the ints stay 0 and
 * showCallingVideo stays true.
 */
public class VerCodeConfig {
    @SerializedName("vercode_hide_paytm")
    public int vercodeHidePaytm = 0;

    @SerializedName("vercode_show_gp")
    public int vercodeShowGp = 0;

    @SerializedName("vercode_hide_middlepay")
    public int vercodeHideMiddlepay = 0;

    @SerializedName("vercode_hide_codapay")
    public int vercodeHideCodapay = 0;

    @SerializedName("vercode_hide_payssion")
    public int vercodeHidePayssion = 0;

    @SerializedName("show_calling_video")
    public boolean showCallingVideo = true;

    /**
     * Never returns null. A parse failure yields an all-defaults instance.
     */
    public static VerCodeConfig load() {
        VerCodeConfig config = ConfigLoader.fetch("M_100001", VerCodeConfig.class);
        return config == null ? new VerCodeConfig() : config;
    }

    public boolean isVercodeHidden() {
        return 785 >= vercodeHidePaytm;
    }
}
