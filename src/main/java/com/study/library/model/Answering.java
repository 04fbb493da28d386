/*
 * Serializable holder for an answer in progress: the teacher id and an optional Teacher, the
 * question id, the creation time and the remaining time. Every field is a boxed type, so each
 * getter returns null until set, and unboxing that result into a primitive throws
 * NullPointerException.
 */
package com.study.library.model;

import java.io.Serializable;

public class Answering  implements Serializable{

	private static final long serialVersionUID = -3147903570789699564L;
	
	private Integer id;
	private Integer teacherId;
	private Long createdTime;
	private Integer questionId;
	private Integer remainTime;
	private Teacher teacher;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(Integer teacherId) {
		this.teacherId = teacherId;
	}

	public Long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Long createdTime) {
		this.createdTime = createdTime;
	}

	public Integer getQuestionId() {
		return questionId;
	}

	public void setQuestionId(Integer questionId) {
		this.questionId = questionId;
	}

	public Integer getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(Integer remainTime) {
		this.remainTime = remainTime;
	}

	public Teacher getTeacher() {
		return teacher;
	}

	public void setTeacher(Teacher teacher) {
		this.teacher = teacher;
	}

}
