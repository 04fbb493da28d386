/*
 * Pairs a grade with a minimum gold amount. The no-argument constructor leaves grade null and
 * minGold at 0 until the setters run.
 */
package com.study.library.model;

public class Limit {

    private Grade grade;
    private int minGold;

    public Limit() {}

    public Limit(Grade grade, int minGold) {
        this.grade = grade;
        this.minGold = minGold;
    }

    public Grade getGrade() {
        return grade;
    }

    public int getMinGold() {
        return minGold;
    }

    public void setGrade(Grade grade) {
        this.grade = grade;
    }

    public void setMinGold(int minGold) {
        this.minGold = minGold;
    }
}
