package com.study.library.model;

/**
 * A subject with whether it is the selected one.
 */
public class SubjectItem {

    private Subject subject;
    private boolean selected;

    public SubjectItem(Subject subject, boolean selected) {
        this.subject = subject;
        this.selected = selected;
    }
}
