package com.dormevio.zhiyue.android.model.meta.clip;

/**
 * A loaded clip: its meta, the cursor of its next page ("-1" at the end) and its last update
 * time on the server.
 */
public class Clip {
	ClipMeta meta;
	String next;
	long updateTime;

	public Clip() {
	}

	/**
	 * next stays null and updateTime 0 when built from a meta alone.
	 */
	public Clip(ClipMeta meta) {
		this.meta = meta;
	}

	public ClipMeta getMeta() {
		return meta;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public long getUpdateTime() {
		return updateTime;
	}
}
