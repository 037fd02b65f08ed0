package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * A personal-list row that leads to an article.
 */
public interface ArticleJumpable {
	/**
	 * The id of the article this row leads to.
	 */
	String getJumpingArticleId();
}
