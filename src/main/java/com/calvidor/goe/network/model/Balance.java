/*
 * Wraps one coin balance, fixed at construction; BalanceProvider publishes it to its observers.
 */
package com.calvidor.goe.network.model;

public class Balance {
    private long balance;

    public Balance(long balance) {
        this.balance = balance;
    }

    public long getBalance() {
        return balance;
    }
}
