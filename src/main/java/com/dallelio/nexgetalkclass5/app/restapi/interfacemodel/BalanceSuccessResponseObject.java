package com.dallelio.nexgetalkclass5.app.restapi.interfacemodel;

/** A subscriber's balance as the app server answers it. */
public class BalanceSuccessResponseObject {
    private final String balance;
    private final String currency;

    public BalanceSuccessResponseObject(String balance, String currency) {
        this.balance = balance;
        this.currency = currency;
    }

    /** The balance as the My Account page shows it, e.g. "USD 25.00". */
    public String getBalanceStringForDialer() {
        return currency + " " + balance;
    }
}
