/*
 * User with a name and token, built through UserBase's constructor.
 */
package com.study.library.model;

public class User extends UserBase {

	public User(String userName, String token) {
		super(userName, token);
	}
}
