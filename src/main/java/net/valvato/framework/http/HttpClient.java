/*
 * Runs blocking HTTP GET requests and either collects the body as a UTF-8 string or streams it
 * into a file. get and downloadFile share the private fetch, which adds the query string, checks
 * the status and copies the stream. Neither public method throws: each returns an HttpResponse
 * with either the result field set or exception set. The single shared instance holds no request
 * state, so calls do not share data.
 */
package net.valvato.framework.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends GET requests over HttpURLConnection; a status other than 200 counts as a failure.
 */
public class HttpClient {

	/**
	 * Milliseconds, applied separately to connecting and to each read, so a slow but steady
	 * download can take longer than 15 seconds in total.
	 */
	private static final int TIMEOUT = 15000;
	private static HttpClient mInstance;

	public static synchronized HttpClient getInstance() {
		if (mInstance == null) {
			mInstance = new HttpClient();
		}
		return mInstance;
	}

	public HttpResponse get(String url, HttpParams params) {
		HttpResponse response = new HttpResponse();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			fetch(url, params, body);
			// The whole body is kept in memory before decoding, so very large responses belong in
			// downloadFile.
			response.responseBody = body.toString("UTF-8");
		} catch (Exception e) {
			response.exception = e;
		}
		return response;
	}

	public HttpResponse downloadFile(String url, HttpParams params, String filename) {
		HttpResponse response = new HttpResponse();
		File file = new File(filename);
		// Writing to a ".part" file first means that the target name only ever holds a complete
		// download.
		File part = new File(filename + ".part");
		try {
			OutputStream out = new FileOutputStream(part);
			try {
				fetch(url, params, out);
			} finally {
				// The stream must be closed before renameTo, or the rename can fail while the file
				// is still open.
				out.close();
			}
			if (!part.renameTo(file)) {
				throw new IOException("Cannot save " + filename);
			}
			response.responseFile = file;
		} catch (Exception e) {
			// Any failure, including a non-200 status or a failed rename, removes the partial file
			// so that no half-written ".part" file is left behind.
			part.delete();
			response.exception = e;
		}
		return response;
	}

	private void fetch(String url, HttpParams params, OutputStream out) throws IOException {
		if (params != null) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + params.toQueryString();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
