/*
 * Fills the views of a message row. setData takes the comment out of a ContribMessageBvo and
 * passes its author's avatar, name, time and text, with the post, to the static bind. The like
 * row's holder also calls bind, with its own values. The constructor stores the holder as the
 * view's tag, so a click listener on the row can read the message back through
 * getContribMessageBvo.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

/**
 * The row of a comment on one of the user's posts: who wrote what, when, on which post. The row
 * view holds this as its tag.
 */
public class ContribCommentMessageViewHolder {
	final View view;
	final ZhiyueScopedImageFetcher imageFetcher;
	ContribMessageBvo contribMessageBvo;

	public ContribCommentMessageViewHolder(View view, ZhiyueScopedImageFetcher imageFetcher) {
		this.view = view;
		this.imageFetcher = imageFetcher;
		view.setTag(this);
	}

	public void setData(ContribMessageBvo message) {
		contribMessageBvo = message;
		bind(view, imageFetcher, message.getComment().getCreaterAvatar(), message.getComment().getCreaterName(),
				message.getComment().getCreateTime(), message.getComment().getText(), message.getPost());
	}

	public ContribMessageBvo getContribMessageBvo() {
		return contribMessageBvo;
	}

	/**
	 * bind sets the link line to the post's title, falls back to the post's content when the title
	 * is blank, and uses an empty string when there is no post.
	 */
	static void bind(View view, ZhiyueScopedImageFetcher imageFetcher, String avatar, String name, long time,
			String text, ContribBvo post) {
		ImageView avatarView = (ImageView) view.findViewById(R.id.user_avatar);
		// The avatar is cleared first, so a row never keeps an earlier picture when this author
		// has no avatar or while the new image loads.
		avatarView.setImageDrawable(null);
		if (StringUtils.isNotBlank(avatar))
			imageFetcher.loadCroppedImage(avatar, 0, 0, avatarView);
		((TextView) view.findViewById(R.id.user_name)).setText(name);
		((TextView) view.findViewById(R.id.time)).setText(DateUtils.friendDate(time));
		((TextView) view.findViewById(R.id.text)).setText(text);
		((TextView) view.findViewById(R.id.link)).setText(post == null ? ""
				: StringUtils.isNotBlank(post.getTitle()) ? post.getTitle() : post.getContent());
	}
}
