/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
 * The body of a successful response.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
