/*
 * The two roles an account can have: teacher or student.
 */
package com.study.library.model;

public enum UserType {

	TEACHER,
	STUDENT;

}
