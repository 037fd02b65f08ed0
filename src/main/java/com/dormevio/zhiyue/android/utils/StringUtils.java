package com.dormevio.zhiyue.android.utils;

public class StringUtils {

	public static boolean isBlank(String s) {
		// Whitespace-only counts as blank: "  " is blank, " a " is not.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	// null only equals null, so a null id never matches a real one
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	// mobile (1xxxxxxxxxx) or fixed line with optional area code and extension
	public static boolean isPhoneNumber(String s) {
		// Surrounding spaces are allowed, but the whole rest must match, e.g. 010-12345678-123 or
		// +8613812345678.
		return s != null && s.trim().matches("(\\+?86)?1\\d{10}|(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?");
	}
}
