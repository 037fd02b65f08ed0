package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * Something the user wrote to publish, kept until it is uploaded: when it was made, its text and
 * its upload state.
 */
public abstract class Draft {
	long postTime;
	String postText;
	UploadStat state;

	/**
	 * Leaves postTime 0 and postText and state null.
	 */
	public Draft() {
	}

	public Draft(long postTime, String postText, UploadStat state) {
		this.postTime = postTime;
		this.postText = postText;
		this.state = state;
	}

	/**
	 * Says which subclass this is.
	 */
	public abstract DraftType type();

	/**
	 * The kind of draft as the draft list names it.
	 */
	public abstract String name();

	/**
	 * The preview image, or null when the draft has none.
	 */
	public abstract ImageResult imageResult();

	public long getPostTime() {
		return postTime;
	}

	public String getPostText() {
		return postText;
	}

	public void setPostText(String postText) {
		this.postText = postText;
	}

	public UploadStat getState() {
		return state;
	}

	public void setState(UploadStat state) {
		this.state = state;
	}
}
