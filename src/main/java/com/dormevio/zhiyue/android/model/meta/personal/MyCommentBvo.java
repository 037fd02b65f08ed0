package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * A comment the user wrote: type 0 text, else voice (seconds long); createTime is in seconds.
 */
public class MyCommentBvo implements ArticleJumpable {
	String id;
	String articleId;
	String articleTitle;
	String text;
	int type;
	int seconds;
	/**
	 * Seconds, not milliseconds: multiply by 1000 before making a Date from it.
	 */
	long createTime;

	@Override
	public String getJumpingArticleId() {
		return articleId;
	}

	public String getId() {
		return id;
	}

	public String getArticleTitle() {
		return articleTitle;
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
}
