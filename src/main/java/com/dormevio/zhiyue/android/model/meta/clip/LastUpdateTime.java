package com.dormevio.zhiyue.android.model.meta.clip;

/**
 * When a clip's list was last refreshed on this device.
 */
public class LastUpdateTime {
	String clipId;
	/**
	 * Both fields are fixed once built; there are no setters.
	 */
	long time;

	public LastUpdateTime(String clipId, long time) {
		this.clipId = clipId;
		this.time = time;
	}

	public String getClipId() {
		return clipId;
	}

	public long getTime() {
		return time;
	}
}
