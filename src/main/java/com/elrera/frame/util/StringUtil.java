/*
 * Null-safe string checks and truncation helpers; blank strings count as empty, and null input to
 * the truncators yields an empty string.
 */
package com.elrera.frame.util;

public class StringUtil {
	public static boolean isNotEmpty(String str) {
		// trim() makes whitespace-only input such as "  " count as empty.
		if (str != null && !str.trim().equals("")) {
			return true;
		}
		return false;
	}
	public static boolean isEmpty(String str) {
		if (str == null || str.trim().equals("")) {
			return true;
		}
		return false;
	}
	public static boolean isYes(String str) {
		// Exact, case-sensitive match: "Yes" returns false.
		if (str != null && str.equals("yes")) {
			return true;
		}
		return false;
	}
	//string.length()>strNum 把string 截取成strNum+...否则string就有多长 返回多长
		public static String setPoint(String str,int strNum){
			if (str!=null) {
				if (str.length()>strNum) {
					// E.g. "abcdef" with strNum 3 gives "abc..."; a string of exactly strNum
					// characters is returned unchanged.
					String temp = str.substring(0, strNum);
					temp = temp+"...";
					str = temp;
				}
			}else {
				str = "";
			}
			
			return str;
		}
		//string.length()>strNum 把string 截取成strNum位，否则string就有多长 返回多长
				public static String setText(String str,int strNum){
					if (str!=null) {
						if (str.length()>strNum) {
							String temp = str.substring(0, strNum);
							str = temp;
						}
					}else {
						str = "";
					}
					
					return str;
				}
}
