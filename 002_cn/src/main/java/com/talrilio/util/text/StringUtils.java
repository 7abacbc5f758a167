package com.talrilio.util.text;

import java.util.HashMap;
import java.util.Map;

public class StringUtils {

	/**
	 * True for null, "" and text of only blanks.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Length as shown: a character outside ASCII (e.g. Chinese) counts 2, others 1.
	 */
	public static int getDisplayLength(String str) {
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			length += str.charAt(i) < 128 ? 1 : 2;
		}
		return length;
	}

	/**
	 * The query parameters of a URL ("...?a=1&b=2" gives {a=1, b=2}); empty when it has none.
	 */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> params = new HashMap<String, String>();
		int start = url.indexOf('?');
		if (start == -1) {
			return params;
		}
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}
}
