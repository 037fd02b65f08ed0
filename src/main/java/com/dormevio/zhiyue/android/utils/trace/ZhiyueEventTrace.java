package com.dormevio.zhiyue.android.utils.trace;

import android.content.Context;

import com.dormevio.zhiyue.android.utils.Log;

/** Records the app's usage events (feed loads, article views, start problems) in the log. */
public class ZhiyueEventTrace {
	static final String TAG = "ZhiyueEventTrace";

	public static void feedLoadStat(Context context, String stat) {
		Log.d(TAG, "feed_load: " + stat);
	}

	public static void viewArticle(Context context) {
		Log.d(TAG, "view_article: " + context.getClass().getSimpleName());
	}

	public static void startException(Context context, String reason) {
		Log.d(TAG, "start_exception: " + reason);
	}
}
