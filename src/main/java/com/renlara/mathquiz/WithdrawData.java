/*
 * Holds one payout request's amount, payout accounts, app version, date and country, all set once
 * in the constructor and read through getters. It has no no-argument constructor, so Firebase's
 * getValue(Class) cannot build it, and it serves for writing records.
 */
package com.renlara.mathquiz;

/**
 * A payout request that the wallet saves under EarningQuiz/Payout.
 */
public class WithdrawData {
    float money;
    String paytm;
    String paypal;
    String version;
    String date;
    String country;

    public WithdrawData(float money, String paytm, String paypal, String version, String date, String country) {
        this.money = money;
        this.paytm = paytm;
        this.paypal = paypal;
        this.version = version;
        this.date = date;
        this.country = country;
    }

    public float getMoney() {
        return money;
    }

    public String getPaytm() {
        return paytm;
    }

    public String getPaypal() {
        return paypal;
    }

    public String getVersion() {
        return version;
    }

    public String getDate() {
        return date;
    }

    public String getCountry() {
        return country;
    }
}
