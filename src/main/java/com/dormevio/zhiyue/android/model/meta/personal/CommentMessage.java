package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * A reply to the user's comment: who wrote it (name, avatar), on which article (title), when,
 * and its text (commentType 0) or voice (text is the audio file, seconds its length).
 */
public class CommentMessage implements ArticleJumpable {
	long commentId;
	String articleId;
	String title;
	String displayName;
	String avatar;
	long createTime;
	int commentType;
	String text;
	int seconds;

	/**
	 * The row leads to the article the reply is on, not to the comment itself.
	 */
	@Override
	public String getJumpingArticleId() {
		return articleId;
	}

	public long getCommentId() {
		return commentId;
	}

	public String getTitle() {
		return title;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getAvatar() {
		return avatar;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getCommentType() {
		return commentType;
	}

	public String getText() {
		return text;
	}

	public int getSeconds() {
		return seconds;
	}
}
