package com.study.library.model;

import java.io.Serializable;

/**
 * The student's rating of an answer.
 */
public class Appraisal implements Serializable {

    private static final long serialVersionUID = 8254071869139620127L;

    /**
     * 0 to 50; ten points a star.
     */
    private int score;
    private String content;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
