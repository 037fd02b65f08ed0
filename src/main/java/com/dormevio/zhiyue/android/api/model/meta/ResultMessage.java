package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A server answer whose result 0 means success; otherwise message says why.
 */
public class ResultMessage {
	/**
	 * Named result here where ActionMessage uses code; check the right field.
	 */
	int result;
	String message;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}
}
