package com.dormevio.zhiyue.android.view.activity.article.likeview;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * The like button of the article footer: its image shows liked or not, the text the like count.
 */
public class LikeView {
	final View container;
	final ImageButton image;
	final TextView likeNum;
	final int likeRes, likedRes;
	/**
	 * Mirrors the text in likeNum so the controller can read the count back; change it only
	 * through setLikeCount().
	 */
	int likeCount;
	/**
	 * Kept apart from the image, so isLiked() does not depend on which resource is showing.
	 */
	boolean liked;

	public LikeView(View container, ImageButton image, TextView likeNum, int likeRes, int likedRes) {
		this.container = container;
		this.image = image;
		this.likeNum = likeNum;
		this.likeRes = likeRes;
		this.likedRes = likedRes;
	}

	public void setVisibility(int visibility) {
		container.setVisibility(visibility);
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
		likeNum.setText(String.valueOf(likeCount));
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLiked() {
		liked = true;
		image.setImageResource(likedRes);
	}

	/**
	 * The opposite of setLiked(); the count shown is left alone.
	 */
	public void reset() {
		liked = false;
		image.setImageResource(likeRes);
	}

	public boolean isLiked() {
		return liked;
	}

	/** Off while a like or unlike is on its way to the server, so it is not sent twice. */
	public void setEnabled(boolean enabled) {
		container.setEnabled(enabled);
		image.setEnabled(enabled);
	}
}
