package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dormevio.zhiyue.android.AppContext;

/**
 * The settings of one app (SharedPreferences named after the app id).
 */
public class UserSettings {
	final AppContext appContext;
	final SharedPreferences prefs;

	public UserSettings(AppContext appContext) {
		this.appContext = appContext;
		// One private preferences file per app id, e.g. settings_42, so settings of different app
		// ids stay apart.
		this.prefs = appContext.getApplication().getSharedPreferences("settings_" + appContext.getAppId(), Context.MODE_PRIVATE);
	}

	public String getUserId() {
		// Not stored here; the model is asked on every call.
		return appContext.getZhiyueModel().getUserId();
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public void setString(String key, String value) {
		// apply writes to disk in the background, and a read right after already sees the new
		// value.
		prefs.edit().putString(key, value).apply();
	}

	public boolean getBool(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void setBool(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	// notice settings ("sound", "shock") are on unless the user turned them off
	public boolean getBoolNoticeSetting(String userId, String name) {
		// The key is per user and per setting, e.g. notice_7_sound.
		return getBool("notice_" + userId + "_" + name, true);
	}

	public void setBoolNoticeSetting(String userId, String name, boolean on) {
		setBool("notice_" + userId + "_" + name, on);
	}

	public String getLastCid() {
		// Gives an empty string, not null, when no cid was stored.
		return getString("last_cid", "");
	}

	public void setLastCid(String cid) {
		setString("last_cid", cid);
	}

	public String getOrderUserData(String userId) {
		// Gives null when nothing is stored for the user.
		return getString("order_data_" + userId, null);
	}

	public void setOrderUserData(String userId, String data) {
		setString("order_data_" + userId, data);
	}

	public String getPostTargets(String userId) {
		return getString("post_targets_" + userId, null);
	}

	public void setPostTargets(String userId, String targets) {
		setString("post_targets_" + userId, targets);
	}

	/** Forgets when the chat task was last visited. */
	public void removeTaskVisit(String taskId) {
		prefs.edit().remove("task_visit_" + taskId).apply();
	}

	public String getStoredSplashName() {
		return getString("splash_name", "");
	}

	public int getStoredSplashWidth() {
		// Before any splash is stored, the defaults are 640 x 1136, shown for 4 seconds.
		return prefs.getInt("splash_width", 640);
	}

	public int getStoredSplashHeight() {
		return prefs.getInt("splash_height", 1136);
	}

	public int getStoredSplashTime() {
		return prefs.getInt("splash_time", 4);
	}

	public void setSplashStoreInfo(String name, int width, int height, int seconds) {
		// All four values go in one edit, so they are committed together.
		prefs.edit().putString("splash_name", name).putInt("splash_width", width).putInt("splash_height", height)
				.putInt("splash_time", seconds).apply();
	}
}
