/*
 * A post in a feed, with its student or teacher author, title, pictures, comment and like counts,
 * and a stick flag. Two getters derive their values instead of just returning a field. The stick
 * flag can switch itself on based on the weight, and the small picture falls back to the full
 * picture.
 */
package com.study.library.model;

import android.text.TextUtils;

public class Post {

    private long id;
    private String title;
    private long weight;
    private String picUrl;
    private String smallPicUrl;
    private int totalComments;
    private int totalZans;
    private boolean isZan;
    private boolean isStick;
    private long createdTime;
    private Student student;
    private Teacher teacher;
 
    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    /**
     * Treats a weight whose decimal form starts with '2' as stuck; for example, 2 or 2005 qualify,
     * while 12 and -2 do not. The getter writes true into the field, so after setIsStick(false)
     * the next read sets it back to true if the weight still qualifies.
     */
    public boolean getIsStick() {
    	if (!isStick && String.valueOf(weight).charAt(0) == '2') {
    		isStick = true;
    	}
        return isStick;
    }

    public void setIsStick(boolean isStick) {
        this.isStick = isStick;
    }

    public boolean getIsZan() {
        return isZan;
    }

    public void setIsZan(boolean isZan) {
        this.isZan = isZan;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getWeight() {
        return weight;
    }

    public void setWeight(long weight) {
        this.weight = weight;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public int getTotalZans() {
        return totalZans;
    }

    public void setTotalZans(int totalZans) {
        this.totalZans = totalZans;
    }

    /**
     * TextUtils.isEmpty counts both null and "" as empty, so either value returns picUrl instead,
     * which may itself be null.
     */
    public String getSmallPicUrl() {
        return TextUtils.isEmpty(smallPicUrl) ? picUrl : smallPicUrl;
    }

    public void setSmallPicUrl(String smallPicUrl) {
        this.smallPicUrl = smallPicUrl;
    }
}
