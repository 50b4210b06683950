package com.elrera.frame.util;

public class StringMatcher {
	/**
	 * Compares only the first characters. Any non-null keyword no longer than value matches when
	 * their first characters are equal. An empty keyword matches any value.
	 */
	public static boolean match(String value, String keyword){
		boolean isMatch = false;
		if (value == null || keyword == null) {
			isMatch = false;
		}else {
			if (keyword.length()>value.length()) {
				isMatch = false;
			}else {
				if (keyword.length() == 0 || value.charAt(0) == keyword.charAt(0)) {
					isMatch = true;
				}else {
					isMatch = false;
				}
			}
		}
		
		
		return isMatch;
	}
	/**
	 * 不区分大小写比较首字母
	 */
	public static boolean matchWithOutCase(String value, String keyword){
		boolean isMatch = false;
		if (value == null || keyword == null) {
			isMatch = false;
		}else {
			// An empty keyword matches any value.
			if (keyword.length()>value.length()) {
				isMatch = false;
			}else {
				if (keyword.length() == 0 || value.toLowerCase().charAt(0) == keyword.toLowerCase().charAt(0)) {
					isMatch = true;
				}else {
					isMatch = false;
				}
			}
		}
		
		
		return isMatch;
	}
}
