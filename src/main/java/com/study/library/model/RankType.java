/*
 * Ranking categories, each with an explicit id and a label resource.
 */
package com.study.library.model;

import android.content.res.Resources;

import com.study.library.R;

public enum RankType {
    CORRECT(0, R.string.rank_correct),
    GOLD(1, R.string.rank_gold),
    WITHDRAWAL(2, R.string.rank_withdrawal),
    EXPERIENCE(3, R.string.rank_experience),
    INVITATION(4, R.string.rank_invitation);

    private int id;
    private int nameRes;

    /**
     * Public and not final, so any code can reassign this key.
     */
    public static String RANKTYPE="rank_type";

    private RankType(int id, int nameRes) {
        this.id = id;
        this.nameRes = nameRes;
    }

    public int getId() {
        return id;
    }

    public int getNameRes(){
        return this.nameRes;
    }

    public String getName(Resources res){
        return res.getString(nameRes);
    }

    /**
     * Indexes values() by id, which works only because each id equals its ordinal, 0 through 4; an
     * id of 5 or more throws.
     */
    public static RankType getRankType(int id) {
        return values()[id];
    }
}
