/*
 * Holds one article's like and comment counts. Both start at 0, and the setters overwrite them
 * without any check.
 */
package com.dormevio.zhiyue.android.model.meta.article;

/**
 * An article's counts.
 */
public class ArticleStat {
	int likeCount;
	int commentCount;

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
