package com.dormevio.zhiyue.android.model.meta.article;

/**
 * The viewer's own state on an article: liked (1 = liked), commented and read.
 */
public class UserStat {
	/**
	 * An int rather than a boolean, so any value passes through unchanged; a new UserStat has
	 * liked 0 and both flags false.
	 */
	int liked;
	boolean commented;
	boolean readed;

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	public boolean isCommented() {
		return commented;
	}

	public void setCommented(boolean commented) {
		this.commented = commented;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}
}
