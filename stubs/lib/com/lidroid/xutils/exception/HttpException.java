/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
 * A failed request: an HTTP error status, or the I/O error that stopped it.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
