package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * A sticker sent in a chat, known by its id; its name is what the sticker list shows.
 */
public class Sticker {
	/**
	 * equals is not overridden, so two Sticker objects with the same id are not equal.
	 */
	String id;
	String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
