package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * The comment button of the article footer: selected once the user has commented, with the count.
 */
public class CommentWidget {
	final View container;
	final ImageButton image;
	final TextView commentNum;

	public CommentWidget(View container, ImageButton image, TextView commentNum) {
		this.container = container;
		this.image = image;
		this.commentNum = commentNum;
	}

	public void setVisibility(int visibility) {
		container.setVisibility(visibility);
	}

	/**
	 * The count is only shown, not kept; unlike LikeView there is nothing to read it back.
	 */
	public void setCommentCount(int commentCount) {
		commentNum.setText(String.valueOf(commentCount));
	}

	public void setCommented() {
		image.setSelected(true);
	}

	/**
	 * Clears only the selected state; the count shown stays as it was.
	 */
	public void reset() {
		image.setSelected(false);
	}
}
