package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The server's answer to an action: code 0 is success, any other code carries the reason in
 * message.
 */
public class ActionMessage {
	int code;
	String message;

	/**
	 * Package-private, so outside code builds it only through the two-argument constructor.
	 */
	ActionMessage() {
	}

	public ActionMessage(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
