package com.elrera.frame.util;

import java.util.regex.Pattern;

public class VerifyUtil {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** 11 位大陆手机号 */
	public static boolean isMobileNO(String mobiles) {
		return MOBILE.matcher(mobiles).matches();
	}

	public static boolean isValidEmail(String email) {
		return EMAIL.matcher(email).matches();
	}
}
