package com.talrilio.util.validate;

/**
 * Rule for a new password: 6 to 16 letters and digits, with at least one of each.
 */
public class PasswordChecker {

	public static boolean isValid(String password) {
		return password != null && password.matches("[A-Za-z0-9]{6,16}")
				&& password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
	}
}
