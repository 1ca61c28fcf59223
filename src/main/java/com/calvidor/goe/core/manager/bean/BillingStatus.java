package com.calvidor.goe.core.manager.bean;

/**
 * The user's paid status from user/paid. handled is set on the client once the one-free offer is
 * redeemed.
 */
public class BillingStatus {
    public boolean paid;
    public boolean available;
    public boolean handled;
}
