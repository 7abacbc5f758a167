/*
 * Stand-in for the short-named builder com.a.a.e_2 that mmcommon.request.ServiceRequest uses to
 * make its query string: a(name, value) adds "name=value" (URL-encoded, "&" between pairs, a null
 * value is empty); toString() gives the query string.
 */
package com.a.a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class e_2 {

	private final StringBuilder query = new StringBuilder();

	public e_2 a(String name, Object value) throws d_2 {
		if (name == null) {
			throw new d_2("Null key.");
		}
		try {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(name, "UTF-8")).append('=');
			if (value != null) {
				query.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new d_2(e.getMessage());
		}
		return this;
	}

	@Override
	public String toString() {
		return query.toString();
	}
}
