package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The app's clips (its menu, tabs and "more" entries), from the stored copy or the server.
 */
public class AppClipManager {
	final ZhiyueApi api;
	/**
	 * volatile so that readers on other threads see the list that query set, without locking.
	 */
	volatile ClipMetaList appClips;

	public AppClipManager(ZhiyueApi api) {
		this.api = api;
	}

	public ClipMetaList getAppClips() {
		return appClips;
	}

	public ClipMeta getClipMeta(String clipId) {
		// Read once into a local so that the null check and the lookup use the same list.
		ClipMetaList clips = appClips;
		return clips == null ? null : clips.getClip(clipId);
	}

	/** A result replaces the clips in memory; none (no stored copy) leaves them as they are. */
	public ClipMetaList query(ExcuteType type, boolean nav, boolean fixNav) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		ClipMetaList loaded = api.getAppClips(type, nav, fixNav);
		if (loaded != null)
			appClips = loaded;
		return loaded;
	}
}
