package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * A sticker sent in a chat, known by its id.
 */
public class Sticker {
	String id;

	public String getId() {
		return id;
	}
}
