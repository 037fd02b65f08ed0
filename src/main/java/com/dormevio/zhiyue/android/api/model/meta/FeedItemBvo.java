package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.article.Article;

/**
 * An entry of the user feed: an article and the clip it came from.
 */
public class FeedItemBvo {
	/**
	 * The clip's id; its metadata is in the page's columns list.
	 */
	String clipId;
	Article article;

	public String getClipId() {
		return clipId;
	}

	public Article getArticle() {
		return article;
	}
}
