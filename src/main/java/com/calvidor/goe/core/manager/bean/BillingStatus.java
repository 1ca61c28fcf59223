/*
 * Holds the user's paid and VIP flags as parsed from user/paid, and answers whether the status
 * saved by ChatManager says the user has paid.
 */
package com.calvidor.goe.core.manager.bean;

import com.calvidor.goe.core.manager.ChatManager;

/**
 * The user's paid and VIP status from user/paid. handled is set on the client once the one-free offer is
 * redeemed.
 */
public class BillingStatus {
    public boolean paid;
    public boolean available;
    /**
     * ChatManager.refresh overwrites this with the value saved on this device, so only a local
     * write changes it.
     */
    public boolean handled;
    public boolean isVip;

    /** Whether the stored status says the user has paid; false while none is stored. */
    public static boolean isPaid() {
        BillingStatus status = ChatManager.getInstance().getBillingStatus();
        return status != null && status.paid;
    }
}
