package com.allelia.sndsxx.utils;

import java.util.regex.Pattern;

public class PhoneNumberUtils {

	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

	/**
	 * A mainland mobile number: 11 digits starting with 13 to 19.
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		// matches() needs the whole string to be the number, so spaces or a +86 prefix fail.
		return phoneNumber != null && MOBILE.matcher(phoneNumber).matches();
	}
}
