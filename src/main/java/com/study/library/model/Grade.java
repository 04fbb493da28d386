/*
 * School grades offered for selection, each with a label string resource and the subjects taught
 * at that grade. ALL is declared first, and each subject array also begins with Subject.ALL, so
 * the helpers that skip index 0 return only real grades or real subjects. The remaining methods
 * turn a grade's subjects into label strings or selectable items for the UI.
 */
package com.study.library.model;

import android.content.Context;

import com.study.library.R;

import java.util.ArrayList;
import java.util.List;

public enum Grade {
    ALL(R.string.all,Subject.values()),
	SENIOR_MIDDLE_SCHOOL_3(R.string.senior_middle_school_3,Subject.values()),
	SENIOR_MIDDLE_SCHOOL_2(R.string.senior_middle_school_2,Subject.values()),
	SENIOR_MIDDLE_SCHOOL_1(R.string.senior_middle_school_1,Subject.values()),
	JUNIOR_HIGH_SCHOOL_3(R.string.junior_high_school_3,Subject.values()),
	JUNIOR_HIGH_SCHOOL_2(R.string.junior_high_school_2,Subject.values()),
	JUNIOR_HIGH_SCHOOL_1(R.string.junior_high_school_1,Subject.values()),
	/**
	 * Primary school gets the shared four-entry Subject.PRIMARY_SCHOOL array, while every other
	 * grade gets its own fresh copy from Subject.values().
	 */
	PRIMARY_SCHOOL(R.string.primary_school,Subject.PRIMARY_SCHOOL),;

    private int nameRes;
    private Subject[] subjects;

	private Grade(int nameRes, Subject[] subjects) {
        this.nameRes = nameRes;
        this.subjects = subjects;
    }

    public int getNameRes(){
        return nameRes;
    }

    public Subject[] getSubjects(){
        return subjects;
    }

    /**
     * Copies every subject except the leading ALL. For PRIMARY_SCHOOL, four entries become
     * CHINESE, MATHEMATICS and ENGLISH.
     */
    public Subject[] getAllSubjects() {
        Subject[] tSubject = new Subject[subjects.length-1];
        for (int i=0;i<subjects.length-1;i++) {
            tSubject[i] = subjects[i+1];
        }
        return tSubject;
    }

    public List<String> getSubjectNames(Context context){
        List<String> names=new ArrayList<String>();
        for (Subject subject:subjects){
            names.add(context.getString(subject.getNameRes()));
        }
        return names;
    }

    /**
     * Marks only the entry equal to subject as selected; a null subject, or one this grade lacks,
     * leaves every item unselected.
     */
    public List<SubjectItem> getSubjectItems(Subject subject){
        List<SubjectItem> subjectItems = new ArrayList<SubjectItem>();
        for (Subject sub : getSubjects()) {
            subjectItems.add(new SubjectItem(sub, sub == subject));
        }
        return subjectItems;
    }

    /**
     * Skips ALL, returning the seven concrete grades in declaration order.
     */
    public static Grade[] getAllGrades(){
        Grade[] grades=values();
        Grade[] allGrades=new Grade[grades.length-1];
        for(int i=0;i<allGrades.length;i++){
            allGrades[i]=grades[i+1];
        }
        return allGrades; 
    }

    /**
     * Looks the grade up by position: 0 is ALL and 7 is PRIMARY_SCHOOL. Reordering the constants
     * changes what stored ids mean.
     */
    public static Grade get(int id) {
        return values()[id];
    }

}
