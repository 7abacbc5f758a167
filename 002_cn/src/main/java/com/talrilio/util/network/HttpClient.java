package com.talrilio.util.network;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

/**
 * HTTP client over HttpURLConnection, so that the JVM proxy settings apply. One client holds
 * one connection at a time; disconnect() releases it.
 */
public class HttpClient {

	private static final int TIMEOUT = 30 * 1000;

	private HttpURLConnection connection;

	/**
	 * GET url, with params (may be null) appended as the query string.
	 */
	public Response get(String url, Map<String, String> params) throws NetworkException {
		StringBuilder query = new StringBuilder(url);
		if (params != null) {
			try {
				for (Map.Entry<String, String> param : params.entrySet()) {
					query.append(query.indexOf("?") == -1 ? '?' : '&')
							.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				throw new NetworkException(e.getMessage());
			}
		}
		return execute(createMethod("GET", query.toString(), null));
	}

	/**
	 * A request of the given method; a non-empty body is sent as UTF-8 text.
	 */
	public HttpUriRequest createMethod(final String method, String url, String body) {
		HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase() {
			@Override
			public String getMethod() {
				return method;
			}
		};
		request.setURI(URI.create(url));
		if (body != null && body.length() > 0) {
			try {
				request.setEntity(new StringEntity(body, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return request;
	}

	public Response execute(HttpUriRequest request) throws NetworkException {
		try {
			connection = (HttpURLConnection) request.getURI().toURL().openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(request.getMethod());
			for (Header header : request.getAllHeaders()) {
				connection.addRequestProperty(header.getName(), header.getValue());
			}
			HttpEntity entity = request instanceof HttpEntityEnclosingRequest
					? ((HttpEntityEnclosingRequest) request).getEntity() : null;
			if (entity != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			return new Response(connection);
		} catch (IOException e) {
			throw new NetworkException(request.getURI() + ": " + e);
		}
	}

	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
