package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * An article the user liked, with its title image and hot count.
 */
public class LikedArticle implements ArticleJumpable {
	String id;
	String title;
	String imageId;
	int hotCount;
	long createTime;

	/**
	 * The liked article's own id is the jump target.
	 */
	@Override
	public String getJumpingArticleId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImageId() {
		return imageId;
	}

	public int getHotCount() {
		return hotCount;
	}

	public long getCreateTime() {
		return createTime;
	}
}
