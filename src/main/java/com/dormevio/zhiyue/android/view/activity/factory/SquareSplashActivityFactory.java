/*
 * Starts SquareSplashActivity with the sub app's id under APP_ID. getAppId reads the same key back
 * and returns null when the extra was not set.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.square.SquareSplashActivity;

/** Opens the splash of a sub app, by its app id. */
public class SquareSplashActivityFactory {
	static final String APP_ID = "appId";

	public static void start(Activity activity, String appId) {
		Intent intent = new Intent(activity, SquareSplashActivity.class);
		intent.putExtra(APP_ID, appId);
		activity.startActivity(intent);
	}

	public static String getAppId(Intent intent) {
		return intent.getStringExtra(APP_ID);
	}
}
