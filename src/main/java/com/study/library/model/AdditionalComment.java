/*
 * Serializable model for one follow-up entry: who wrote it, its text, an optional picture and
 * sound URL with the sound's length, and its creation time. It has only plain getters and setters.
 */
package com.study.library.model;

import java.io.Serializable;

/**
 * A follow-up question of the student or a follow-up answer of the teacher.
 */
public class AdditionalComment implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after compatible field changes; change it
     * only to reject old serialized forms.
     */
    private static final long serialVersionUID = -1517640374211285263L;

    private UserType userType;
    /**
     * Fields never set keep Java defaults: null for the title, URLs and userType, and 0 for
     * soundTime and createdTime.
     */
    private String title;
    private String picUrl;
    private String soundUrl;
    /**
     * In seconds.
     */
    private int soundTime;
    private long createdTime;

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public int getSoundTime() {
        return soundTime;
    }

    public void setSoundTime(int soundTime) {
        this.soundTime = soundTime;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
