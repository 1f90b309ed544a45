/*
 * Mutable holder pairing a name with an integer win amount; the empty constructor leaves name null
 * and winAmt zero until the setters run.
 */
package com.renlara.mathquiz.database;

public class ResultData {
    String name;
    int winAmt;

    public ResultData() {
    }

    public ResultData(String name, int winAmt) {
        this.name = name;
        this.winAmt = winAmt;
    }



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWinAmt() {
        return winAmt;
    }

    public void setWinAmt(int winAmt) {
        this.winAmt = winAmt;
    }
}
