package com.dormevio.zhiyue.android.view.activity.community.message;

import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

/**
 * The row of a like on one of the user's posts. The row view holds this as its tag.
 */
public class ContribLikeMessageViewHolder {
	final View view;
	final ZhiyueScopedImageFetcher imageFetcher;
	ContribLikeMessage msgLike;

	public ContribLikeMessageViewHolder(View view, ZhiyueScopedImageFetcher imageFetcher) {
		this.view = view;
		this.imageFetcher = imageFetcher;
		view.setTag(this);
	}

	/**
	 * The like uses the comment row's layout and binding. The fixed contrib_liked string stands
	 * where a comment's text would be.
	 */
	public void setData(ContribLikeMessage message) {
		msgLike = message;
		ContribCommentMessageViewHolder.bind(view, imageFetcher, message.getUserAvatar(), message.getUserName(),
				message.getCreateTime(), view.getContext().getString(R.string.contrib_liked), message.getPost());
	}

	public ContribLikeMessage getMsgLike() {
		return msgLike;
	}
}
