/*
 * School subjects, each with an id and a label resource. The ids equal the ordinals, which get
 * relies on.
 */
package com.study.library.model;

import com.study.library.R;

public enum Subject {
	ALL(0,R.string.all),
	CHINESE(1,R.string.chinese),
	MATHEMATICS(2,R.string.mathematics),
	ENGLISH(3,R.string.english),
	PHYSICAL(4,R.string.physical),
	CHEMISTRY(5,R.string.chemistry),
	BIOLOGICAL(6, R.string.biological);

    /**
     * The final field cannot be repointed, but its elements can be overwritten, and
     * Grade.PRIMARY_SCHOOL shares this very array.
     */
    public static final Subject[] PRIMARY_SCHOOL={ALL,CHINESE,MATHEMATICS,ENGLISH};

    private int id;
    private int nameRes;

	private Subject(int id,int nameRes) {
        this.id = id;
		this.nameRes = nameRes;
	}

    public int getId(){
        return this.id;
    }

	public int getNameRes(){
		return nameRes;
	}

    public static Subject get(int id) {
        return values()[id];
    }


}
