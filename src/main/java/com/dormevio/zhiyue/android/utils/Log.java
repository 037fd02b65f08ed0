package com.dormevio.zhiyue.android.utils;

/** The app's log: forwards to android.util.Log. */
public class Log {

	/**
	 * Messages go out unchanged, and nothing here filters them by build.
	 */
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
