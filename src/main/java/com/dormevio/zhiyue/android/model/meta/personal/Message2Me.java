/*
 * Holds a notice's text and time, along with the id and title of the article it concerns.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * A notice to the user about an article.
 */
public class Message2Me implements ArticleJumpable {
	String articleId;
	String articleTitle;
	String text;
	long createTime;

	/**
	 * Returns articleId, the article a list row leads to.
	 */
	@Override
	public String getJumpingArticleId() {
		return articleId;
	}

	public String getJumpingArticleTitle() {
		return articleTitle;
	}

	public String getText() {
		return text;
	}

	public long getCreateTime() {
		return createTime;
	}
}
