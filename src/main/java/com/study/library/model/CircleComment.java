package com.study.library.model;

import android.text.TextUtils;

/**
 * A comment on a circle post, written by a student or a teacher.
 */
public class CircleComment {

    private int id;
    private long postId;
    /**
     * 1-based.
     */
    private int floor;
    private String name;
    /**
     * HTML: an optional reply prefix and emoticon img tags.
     */
    private String title;
    private String picUrl;
    private String smallPicUrl;
    private long createdTime;
    private UserType userType;
    private long userId;
    private Student student;
    private Teacher teacher;
    /**
     * Set by the client: the commenter wrote the post.
     */
    private boolean isHost;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    /**
     * The commenter's name; without one from the server, the student's or else the teacher's.
     */
    public String getName() {
        if (!TextUtils.isEmpty(name)) return name;
        if (student != null) return student.getName();
        if (teacher != null) return teacher.getName();
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getSmallPicUrl() {
        // Falls back to the full picture when no small one is set, empty included.
        return TextUtils.isEmpty(smallPicUrl) ? picUrl : smallPicUrl;
    }

    public void setSmallPicUrl(String smallPicUrl) {
        this.smallPicUrl = smallPicUrl;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * The commenter's type; without one from the server, STUDENT when a student is set, else
     * TEACHER when a teacher is set.
     */
    public UserType getUserType() {
        if (userType != null) return userType;
        if (student != null) return UserType.STUDENT;
        if (teacher != null) return UserType.TEACHER;
        return null;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    /**
     * The commenter's id, taken from the same source as getUserType.
     */
    public long getUserId() {
        if (userType != null) return userId;
        if (student != null) return student.getId();
        if (teacher != null) return teacher.getId();
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public boolean getIsHost() {
        return isHost;
    }

    public void setIsHost(boolean isHost) {
        this.isHost = isHost;
    }
}
