package com.talrilio.util.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;

/**
 * The answer to one HttpClient request: status and headers are read when it is made, the body
 * is read through asStream() or getBody().
 */
public class Response {

	private final HttpURLConnection connection;
	private final int statusCode;

	Response(HttpURLConnection connection) throws IOException {
		this.connection = connection;
		this.statusCode = connection.getResponseCode();
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * The header's first value, or null when the answer has none.
	 */
	public Header getFirstHeader(String name) {
		String value = connection.getHeaderField(name);
		return value == null ? null : new BasicHeader(name, value);
	}

	/**
	 * Status line and entity (type and length, -1 when unknown) of the answer.
	 */
	public HttpResponse getHttpResponse() {
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, statusCode, null);
		BasicHttpEntity entity = new BasicHttpEntity();
		String length = connection.getHeaderField("Content-Length");
		entity.setContentLength(length == null ? -1 : Long.parseLong(length.trim()));
		entity.setContentType(connection.getContentType());
		response.setEntity(entity);
		return response;
	}

	public InputStream asStream() throws IOException {
		return connection.getInputStream();
	}

	/**
	 * The whole body as text, in UTF-8.
	 */
	public String getBody() throws IOException {
		InputStream in = asStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
