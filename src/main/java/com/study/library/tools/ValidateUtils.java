package com.study.library.tools;

public class ValidateUtils {

	/**
	 * True for an address of the form local@domain.tld.
	 */
	public static boolean isEmail(String s) {
		return ToolUtil.verifiEmail(s);
	}
}
