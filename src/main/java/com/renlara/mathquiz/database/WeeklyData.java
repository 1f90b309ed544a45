/*
 * Holds a user id with a coin total and orders instances by that total, highest first, so sorting
 * a list of them gives a descending ranking.
 */
package com.renlara.mathquiz.database;

import android.support.annotation.NonNull;

public class WeeklyData implements Comparable{
    int totalCoin;
    String userId;

    public WeeklyData(int totalCoin, String userId) {
        this.totalCoin = totalCoin;
        this.userId = userId;
    }

    public int getTotalCoin() {
        return totalCoin;
    }

    public void setTotalCoin(int totalCoin) {
        this.totalCoin = totalCoin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public WeeklyData() {
    }


    @Override
    public int compareTo(@NonNull Object o) {
        int comparisonCoin = ((WeeklyData)o).getTotalCoin();
        // Subtracting this total from the other's puts larger totals first: with this at 50 and
        // the other at 80 the result is 30, so 80 sorts ahead.
        return comparisonCoin - this.totalCoin;
    }
}
