/*
 * Holds one request's parameters and renders them as a URL-encoded query string for
 * HttpClient.fetch, which is the only caller in the package.
 */
package net.valvato.framework.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of one request, sent URL-encoded as its query string.
 */
public class HttpParams {

	/**
	 * Kept by reference, so changes the caller makes to the map before the request is sent appear
	 * in the query.
	 */
	private HashMap<String, Object> mParams;

	public HttpParams(HashMap<String, Object> params) {
		mParams = params;
	}

	/**
	 * The pairs follow HashMap iteration order, which is not fixed. A null value is written as
	 * "null", and a space is encoded as "+".
	 */
	String toQueryString() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : mParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
			sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		return sb.toString();
	}
}
