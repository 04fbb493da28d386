package com.study.library.model;

/**
 * A withdrawal request of a teacher.
 */
public class Withdrawal {

    /**
     * In yuan.
     */
    private double money;
    /**
     * In seconds, as ToolUtil.getDate expects.
     */
    private long createdTime;

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
