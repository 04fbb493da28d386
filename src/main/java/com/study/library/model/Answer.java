/*
 * Serializable data holder for one answer to a question: the teacher (as an id plus an optional
 * embedded Teacher), creation time, title, picture and sound links, sound length, a judging flag,
 * follow-up comments, an appraisal, paid and remaining paid time, and an AnswerStatus. It has no
 * logic of its own. Every getter returns the field exactly as set, so object fields and the list
 * stay null until a setter or deserialization fills them.
 */
package com.study.library.model;

import java.io.Serializable;
import java.util.List;

public class Answer implements Serializable {

	/**
	 * Changing this value makes previously serialized Answer data fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 5008806141311842667L;

    private int id;
    private int teacherId;
    /**
     * teacherId and teacher are set independently, and nothing here keeps them in step.
     */
    private Teacher teacher;
    private long createdTime;
    private int soundTime;
    private String title;
    private int questionId;
    private String picUrl;
    private String soundUrl;
    /**
     * A boxed Boolean, so it can be null as well as true or false, and unboxing getIsJudging()
     * while it is unset throws NullPointerException.
     */
    private Boolean isJudging;
    /**
     * The getter hands back the stored list reference itself, so a caller's changes to it show up
     * in this answer.
     */
    private List<AdditionalComment> additionalComments;
    private Appraisal appraisal;

    // 已支付时长
    private int paidTime;
    // 剩余支付时长
    private int paidRemainTime;

    /**
     * @see AnswerStatus
     */
    private AnswerStatus status;


	public int getSoundTime() {
		return soundTime;
	}

	public void setSoundTime(int soundTime) {
		this.soundTime = soundTime;
	}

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

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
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

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

	public Boolean getIsJudging() {
		return isJudging;
	}

	public void setIsJudging(Boolean isJudging) {
		this.isJudging = isJudging;
	}

	public List<AdditionalComment> getAdditionalComments() {
		return additionalComments;
	}

	public void setAdditionalComments(List<AdditionalComment> additionalComments) {
		this.additionalComments = additionalComments;
	}

    public Appraisal getAppraisal() {
        return appraisal;
    }

    public void setAppraisal(Appraisal appraisal) {
        this.appraisal = appraisal;
    }

    public int getPaidTime() {
        return paidTime;
    }

    public void setPaidTime(int paidTime) {
        this.paidTime = paidTime;
    }

    public int getPaidRemainTime() {
        return paidRemainTime;
    }

    public void setPaidRemainTime(int paidRemainTime) {
        this.paidRemainTime = paidRemainTime;
    }

    public AnswerStatus getStatus() {
        return status;
    }

    public void setStatus(AnswerStatus status) {
        this.status = status;
    }
}
