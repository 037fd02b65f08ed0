package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;

/**
 * A message that someone commented on a post: the comment and the post it belongs to.
 */
public class ContribMessageBvo {
	ArticleComment comment;
	/**
	 * The post the comment was made on, so the message can show it.
	 */
	ContribBvo post;

	public ArticleComment getComment() {
		return comment;
	}

	public ContribBvo getPost() {
		return post;
	}
}
