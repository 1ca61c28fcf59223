package com.calvidor.goe.config;

import com.google.gson.annotations.SerializedName;

/**
 * Each field keeps its default when the stored M_100003 JSON omits it. Each Min/Max pair is read
 * separately, and nothing here enforces min <= max.
 */
public final class SeduceConfig {

    @SerializedName("seduce_interval")
    private int seduceInterval = 60;

    @SerializedName("seduce_delay_min")
    private int seduceDelayMin = 1;

    @SerializedName("seduce_delay_max")
    private int seduceDelayMax = 3;

    @SerializedName("msg_interval_min")
    private int msgIntervalMin = 1;

    @SerializedName("msg_interval_max")
    private int msgIntervalMax = 8;

    @SerializedName("poor_seduce_count")
    private int poorSeduceCount = 100;

    @SerializedName("pay_seduce_count")
    private int paySeduceCount = 200;

    @SerializedName("poor_first_msg_count_min")
    private int poorFirstMsgCountMin = 5;

    @SerializedName("poor_first_msg_count_max")
    private int poorFirstMsgCountMax = 10;

    @SerializedName("poor_msg_count_min")
    private int poorMsgCountMin = 3;

    @SerializedName("poor_msg_count_max")
    private int poorMsgCountMax = 6;

    @SerializedName("pay_first_msg_count_min")
    private int payFirstMsgCountMin = 3;

    @SerializedName("pay_first_msg_count_max")
    private int payFirstMsgCountMax = 6;

    @SerializedName("pay_msg_count_min")
    private int payMsgCountMin = 2;

    @SerializedName("pay_msg_count_max")
    private int payMsgCountMax = 4;

    @SerializedName("like_msg_random")
    private int likeMsgRandom = 50;

    @SerializedName("sayhi_msg_random")
    private int sayhiMsgRandom = 70;

    public final int getLikeMsgRandom() {
        return likeMsgRandom;
    }

    public final int getMsgIntervalMax() {
        return msgIntervalMax;
    }

    public final int getMsgIntervalMin() {
        return msgIntervalMin;
    }

    public final int getPayFirstMsgCountMax() {
        return payFirstMsgCountMax;
    }

    public final int getPayFirstMsgCountMin() {
        return payFirstMsgCountMin;
    }

    public final int getPayMsgCountMax() {
        return payMsgCountMax;
    }

    public final int getPayMsgCountMin() {
        return payMsgCountMin;
    }

    public final int getPaySeduceCount() {
        return paySeduceCount;
    }

    public final int getPoorFirstMsgCountMax() {
        return poorFirstMsgCountMax;
    }

    public final int getPoorFirstMsgCountMin() {
        return poorFirstMsgCountMin;
    }

    public final int getPoorMsgCountMax() {
        return poorMsgCountMax;
    }

    public final int getPoorMsgCountMin() {
        return poorMsgCountMin;
    }

    public final int getPoorSeduceCount() {
        return poorSeduceCount;
    }

    public final int getSayhiMsgRandom() {
        return sayhiMsgRandom;
    }

    public final int getSeduceDelayMax() {
        return seduceDelayMax;
    }

    public final int getSeduceDelayMin() {
        return seduceDelayMin;
    }

    public final int getSeduceInterval() {
        return seduceInterval;
    }

    /**
     * Holds load(). The only instance is the static field companion.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * The argument is ignored. This only delegates to the private constructor.
         */
        public /* synthetic */ Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Never returns null. A parse failure gives an instance with every default listed above.
         */
        public final SeduceConfig load() {
            SeduceConfig config = ConfigLoader.fetch("M_100003", SeduceConfig.class);
            return config == null ? new SeduceConfig() : config;
        }
    }

    public static final Companion companion = new Companion(null);
}
