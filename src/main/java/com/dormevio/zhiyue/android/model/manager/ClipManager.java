package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.model.meta.clip.Clip;

import java.util.HashMap;
import java.util.Map;

/**
 * The clips loaded with card pages, by clip id (and tag), with the counts and the user that the
 * feed's update times go through.
 */
public class ClipManager {
	final AppCountsManager appCountsManager;
	final UserManager userManager;
	/**
	 * A later put under the same key replaces the clip.
	 */
	final Map<String, Clip> clips = new HashMap<>();

	public ClipManager(AppCountsManager appCountsManager, UserManager userManager) {
		this.appCountsManager = appCountsManager;
		this.userManager = userManager;
	}

	public synchronized Clip getClip(String key) {
		return clips.get(key);
	}

	public synchronized void put(String key, Clip clip) {
		clips.put(key, clip);
	}
}
