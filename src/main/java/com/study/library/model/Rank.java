package com.study.library.model;

/**
 * A teacher's totals in the rank lists.
 */
public class Rank {

    private int gold;
    private int corrects;
    /**
     * In yuan.
     */
    private double money;

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getCorrects() {
        return corrects;
    }

    public void setCorrects(int corrects) {
        this.corrects = corrects;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
