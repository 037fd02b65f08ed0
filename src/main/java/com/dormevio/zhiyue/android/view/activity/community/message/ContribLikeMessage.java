package com.dormevio.zhiyue.android.view.activity.community.message;

import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;

/**
 * A message that someone liked one of the user's posts: who, when, and the post.
 */
public class ContribLikeMessage {
	/**
	 * The class has only getters, with no setters or constructor; the fields are package-private.
	 */
	String userName;
	String userAvatar;
	long createTime;
	/**
	 * May be null; the row then shows an empty link.
	 */
	ContribBvo post;

	public String getUserName() {
		return userName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public long getCreateTime() {
		return createTime;
	}

	public ContribBvo getPost() {
		return post;
	}
}
