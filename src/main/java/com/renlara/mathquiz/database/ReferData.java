package com.renlara.mathquiz.database;

/**
 * A refer code's record under EarningQuiz/ReferData/<referID>; balance holds the reward not yet added.
 */
public class ReferData {
    String referID;
    int balance;

    public ReferData() {
    }

    public ReferData(String referID, int balance) {
        this.referID = referID;
        this.balance = balance;
    }

    public String getReferID() {
        return referID;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
}
