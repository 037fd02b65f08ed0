package com.dormevio.zhiyue.android.system;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.AppContext;

import java.io.File;

/**
 * The device facts and the folders of one app.
 */
public class SystemManagers {
	final Context context;
	final String appId;

	public SystemManagers(AppContext appContext) {
		this.context = appContext.getApplication();
		this.appId = appContext.getAppId();
	}

	public DisplayMetrics getDisplayMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	/** The height left to the app's frame: the screen less the status bar. */
	public int getUserFrameHeight() {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Without the status bar dimension the full height is used; 1920 less a 72-pixel bar gives
		// 1848.
		return getDisplayMetrics().heightPixels - (id > 0 ? context.getResources().getDimensionPixelSize(id) : 0);
	}

	public int getDimensionPixelSize(int resId) {
		return context.getResources().getDimensionPixelSize(resId);
	}

	/** The app's own images (crops, avatars). */
	public File getAppImageDir() {
		return dir(context.getFilesDir(), "images");
	}

	/** Downloaded images (ImageCache). */
	public File getImageCacheDir() {
		return dir(context.getCacheDir(), "images");
	}

	public File getAudioDir() {
		return dir(context.getFilesDir(), "audio");
	}

	File dir(File root, String name) {
		// The app id in the name keeps each app's files apart, as in "images_" followed by the id.
		File dir = new File(root, name + "_" + appId);
		// Called on every access; an existing folder is left as it is and the result is not
		// checked.
		dir.mkdirs();
		return dir;
	}
}
