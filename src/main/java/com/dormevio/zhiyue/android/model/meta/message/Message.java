package com.dormevio.zhiyue.android.model.meta.message;

/**
 * A message of the member's message centre; type is a MessageType ordinal (list "3" holds the
 * comments), and values this version does not know count as max_invalid.
 */
public class Message {

	/**
	 * The order is the value of type: inserting or reordering a constant changes the meaning of
	 * every stored type.
	 */
	public enum MessageType {
		system, article, like, comment, max_invalid
	}

	int type;
	String text;
	String title;
	String articleId;
	String userName;
	String avatar;
	long createTime;

	public MessageType getEnumType() {
		// With five constants max_invalid has ordinal 4, so type 3 gives comment while 4, 9 or -1
		// give max_invalid.
		return type >= 0 && type < MessageType.max_invalid.ordinal() ? MessageType.values()[type] : MessageType.max_invalid;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public long getCreateTime() {
		return createTime;
	}
}
