package com.study.library.tools;

import java.io.ByteArrayInputStream;

/**
 * MD5 as 32 lower-case hex characters.
 */
public class MD5 {

	public static String md5(String s) {
		return md5(s.getBytes());
	}

	public static String md5(byte[] b) {
		return ToolUtil.md5(new ByteArrayInputStream(b));
	}
}
