/*
 * Maps a wallet record for Firebase: the empty constructor serves reading a snapshot, and coin and
 * money have setters for updates. userId and weeklyCoin are set only by the full constructor.
 */
package com.renlara.mathquiz.database;

/**
 * A user's wallet under EarningQuiz/Transaction/<userId>: coins and money.
 */
public class TranscationData {
    String userId;
    int coin;
    float money;
    int weeklyCoin;

    public TranscationData() {
    }

    public TranscationData(String userId, int coin, float money, int weeklyCoin) {
        this.userId = userId;
        this.coin = coin;
        this.money = money;
        this.weeklyCoin = weeklyCoin;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }
}
