/*
 * Account sources; the lowercase constants make name() return them exactly as written.
 */
package com.study.library.model;

public enum MediaType {

	register,
	sinaweibo,
	qqdenglu;

}
