/*
 * Holds a single public field, balanceThreshold, and no methods.
 */
package com.calvidor.goe.network.model;

public class CommonConfig {
    /** The balance at or below which a user counts as low on coins. */
    public int balanceThreshold;
}
