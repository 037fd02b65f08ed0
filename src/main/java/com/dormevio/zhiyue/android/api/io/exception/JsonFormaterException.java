/*
 * Checked exception carrying either a detail message or a wrapped underlying cause.
 */
package com.dormevio.zhiyue.android.api.io.exception;

public class JsonFormaterException extends Exception {
	public JsonFormaterException(String message) {
		super(message);
	}

	public JsonFormaterException(Throwable cause) {
		super(cause);
	}
}
