package com.study.library.model;

/**
 * One row of a rank list.
 */
public class RankUser {

    private Teacher teacher;
    private Rank rank;

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public Rank getRank() {
        return rank;
    }

    public void setRank(Rank rank) {
        this.rank = rank;
    }
}
