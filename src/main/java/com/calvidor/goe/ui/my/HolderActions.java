/*
 * Five static methods each take a PaymentHelper.PayCallback and have empty bodies, so a call to
 * any of them changes neither the callback nor any other state.
 */
package com.calvidor.goe.ui.my;

/**
 * No-op hooks for {@link PaymentHelper.PayCallback}.
 */
public final class HolderActions {

    public static void releaseHolder(final PaymentHelper.PayCallback holder) {
    }

    /**
     * The index is accepted but never read, so any value, negative or out of range, has the same
     * empty effect.
     */
    public static void releaseHolderAt(final PaymentHelper.PayCallback holder, int index) {
    }

    public static void bindHolder(final PaymentHelper.PayCallback holder) {
    }

    public static void recycleHolder(final PaymentHelper.PayCallback holder) {
    }

    public static void resetHolder(final PaymentHelper.PayCallback holder) {
    }
}
