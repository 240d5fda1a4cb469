package net.valvato.framework.http;

import java.io.File;

/**
 * The outcome of one request: the body or the saved file, or the exception that stopped it.
 */
public class HttpResponse {
	/**
	 * Set only on failure; then responseBody and responseFile are left null.
	 */
	public Exception exception;
	public String responseBody;
	public File responseFile;
}
