package com.study.library.model;

/**
 * 学生
 */
public class Student extends UserBase {

	private static final long serialVersionUID = 7790412213466431054L;

	private int postCount;

	public int getPostCount() {
		return postCount;
	}

	public void setPostCount(int postCount) {
		this.postCount = postCount;
	}
}
