package com.dormevio.zhiyue.android.service;

/** The kinds of push notices (the "type" of a push payload). */
public enum NoticeType {
	/**
	 * Ordinals are notification ids: reordering the constants changes which notification each type
	 * replaces.
	 */
	ARTICLE, CHATTING, SYSTEM_MESSAGE, SYSTEM_COMMENT_REPLY;

	/** The type of that name, ignoring case, or null. */
	public static NoticeType getNoticeType(String name) {
		// A null name matches no constant and gives null.
		for (NoticeType type : values())
			if (type.name().equalsIgnoreCase(name))
				return type;
		return null;
	}
}
