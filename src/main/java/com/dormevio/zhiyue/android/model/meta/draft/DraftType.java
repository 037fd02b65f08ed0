package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * What a draft publishes: a community post, a submission, an article to a clip, or a post
 * confirmed into a clip.
 */
public enum DraftType {
	/**
	 * Renaming or reordering a constant changes its name() or ordinal for anything kept by them.
	 */
	post, tougao, article, articlePost
}
