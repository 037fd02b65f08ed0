package com.dormevio.zhiyue.android.view.controller;

/**
 * The kinds of badge counts. A count is asked for and kept by its type and list id (a clip id, a
 * chat task id, or a user message list such as "-1").
 */
public class BadgeRequestFactory {

	public enum Type {
		USER_MSG, CLIP, CHATTING
	}

	public static String key(Type type, String listId) {
		// The map key of a badge, e.g. CLIP and "12" give "CLIP/12".
		return type + "/" + listId;
	}
}
