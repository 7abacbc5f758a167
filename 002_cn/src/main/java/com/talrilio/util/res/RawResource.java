package com.talrilio.util.res;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

/**
 * A raw resource that holds one JSON object (UTF-8), read whole.
 */
public class RawResource {

	private final JSONObject json;

	private RawResource(JSONObject json) {
		this.json = json;
	}

	public static RawResource load(Context context, int id) {
		InputStream in = context.getResources().openRawResource(id);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new RawResource(new JSONObject(out.toString("UTF-8")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The value under name as JSON text (an array gives "[...]"), or "" when there is none.
	 */
	public String getString(String name) {
		return json.optString(name);
	}
}
