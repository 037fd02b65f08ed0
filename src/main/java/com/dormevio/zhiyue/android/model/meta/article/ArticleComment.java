package com.dormevio.zhiyue.android.model.meta.article;

/**
 * A comment on an article or post. type 0 is text, 1 is voice (text then names the audio file
 * and seconds is its length); blocked is non-zero when the viewer blocked its author.
 */
public class ArticleComment {
	/**
	 * There are no setters; the fields are package-private, so only code in this package or
	 * reflection fills them.
	 */
	String id;
	String createrName;
	String createrAvatar;
	String text;
	int type;
	int seconds;
	long createTime;
	int blocked;

	public String getId() {
		return id;
	}

	public String getCreaterName() {
		return createrName;
	}

	public String getCreaterAvatar() {
		return createrAvatar;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	public int getSeconds() {
		return seconds;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getBlocked() {
		return blocked;
	}
}
