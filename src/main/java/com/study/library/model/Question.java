package com.study.library.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A student's question with its reward, current answering and answers.
 */
public class Question implements Serializable {

    private static final long serialVersionUID = -4195541382954315523L;

    private int id;
    /**
     * Id of the one teacher the question is addressed to; 0 when open to all.
     */
    private int teacherId;
    private Student student;
    private Grade grade;
    private Subject subject;
    private QuestionStatus status;
    private String title;
    private String picUrl;
    private String smallPicUrl;
    private int gold;
    private long createdTime;
    /**
     * Paging cursor of the question lists.
     */
    private long weight;
    private Answer answer;
    private Answering answering;
    private List<Answer> otherAnswers;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public Grade getGrade() {
        return grade;
    }

    public void setGrade(Grade grade) {
        this.grade = grade;
    }

    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public QuestionStatus getStatus() {
        return status;
    }

    public void setStatus(QuestionStatus status) {
        this.status = status;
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

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getWeight() {
        return weight;
    }

    public void setWeight(long weight) {
        this.weight = weight;
    }

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public Answering getAnswering() {
        return answering;
    }

    public void setAnswering(Answering answering) {
        this.answering = answering;
    }

    public List<Answer> getOtherAnswers() {
        return otherAnswers;
    }

    public void setOtherAnswers(List<Answer> otherAnswers) {
        this.otherAnswers = otherAnswers;
    }
}
