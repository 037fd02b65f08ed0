package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The app's splash ad: its image id, size, and how many seconds it shows.
 */
public class AppResource {
	/**
	 * An image id; ZhiyueUrl.genImageUrl0 turns such ids into urls, optionally scaled.
	 */
	String splash;
	int splashWidth;
	int splashHeight;
	int splashTime;
	int versionCode;

	public String getSplash() {
		return splash;
	}

	public int getSplashWidth() {
		return splashWidth;
	}

	public int getSplashHeight() {
		return splashHeight;
	}

	public int getSplashTime() {
		return splashTime;
	}

	/** The newest version of the app that the server offers. */
	public int getVersionCode() {
		return versionCode;
	}
}
