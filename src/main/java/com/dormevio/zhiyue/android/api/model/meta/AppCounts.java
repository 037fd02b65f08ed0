package com.dormevio.zhiyue.android.api.model.meta;

import java.util.Map;

/**
 * A user's new-item counts and each clip's last update time on the server (clip id to time).
 */
public class AppCounts {
	int contribNewCount;
	int messageNewCount;
	/**
	 * Stays null unless filled; a missing clip id maps to null, not zero.
	 */
	Map<String, Long> clips;

	public int getContribNewCount() {
		return contribNewCount;
	}

	public int getMessageNewCount() {
		return messageNewCount;
	}

	public Map<String, Long> getClips() {
		return clips;
	}
}
