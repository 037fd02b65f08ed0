package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * Loads the app's clips from their stored copy into the model.
 */
public class LocalAppClipLoader {

	final ZhiyueApplication application;

	public LocalAppClipLoader(ZhiyueApplication application) {
		this.application = application;
	}

	/** Runs on the calling thread; null when no copy is stored. */
	public ClipMetaList syncLoad() throws Exception {
		// Passes on the application's nav flags, the same pair the remote clip and user queries
		// use.
		return application.getZhiyueModel().queryAppClips(ExcuteType.LOCAL, application.isNav(), application.isFixNav());
	}
}
