package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Notice;

/**
 * The logic of one screen, hosted either by its own activity (no root: the views are the
 * activity's, the screen has its own side menu and closes itself) or by a tab of the main
 * screen (its root view: the host keeps the menu and is not closed by the tab).
 */
public abstract class ActivityController {
	protected final Activity activity;
	protected final ViewGroup rootView;

	/**
	 * A null rootView means the screen is its own activity. Otherwise it is a tab inside the host.
	 */
	public ActivityController(Activity activity, ViewGroup rootView) {
		this.activity = activity;
		this.rootView = rootView;
	}

	public abstract boolean isCreated();

	/** False when the screen needs a logged-in user. */
	public boolean checkin() {
		return true;
	}

	public abstract boolean onCreate(Bundle savedInstanceState, Object inputInfo);

	public abstract void onResume(Object inputInfo, boolean createFromEmpty);

	public abstract void finish();

	public abstract void onDestroy();

	public abstract void onSaveInstanceState(Bundle outState);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public ViewGroup getRootView() {
		return rootView;
	}

	/**
	 * Only a screen with its own activity gets a side menu.
	 */
	protected boolean isNeedSlideMenu() {
		return rootView == null;
	}

	/**
	 * Only a screen with its own activity closes itself. A tab leaves its host open.
	 */
	protected boolean isNeedFinish() {
		return rootView == null;
	}

	protected boolean userAnonymous() {
		return ((ZhiyueApplication) getApplication()).getZhiyueModel().isUserAnonymous();
	}

	public Activity getActivity() {
		return activity;
	}

	public Application getApplication() {
		return activity.getApplication();
	}

	public Context getApplicationContext() {
		return activity.getApplicationContext();
	}

	public Resources getResources() {
		return activity.getResources();
	}

	public String getString(int resId) {
		return activity.getString(resId);
	}

	public Object getSystemService(String name) {
		return activity.getSystemService(name);
	}

	public View findViewById(int id) {
		// When hosted, lookups stay inside the tab's root, so an id shared with the host or other
		// tabs resolves to this screen's view.
		return rootView == null ? activity.findViewById(id) : rootView.findViewById(id);
	}

	/**
	 * Notices always go through the activity, hosted or not.
	 */
	public void notice(String msg) {
		Notice.notice(activity, msg);
	}

	public void notice(int resId) {
		Notice.notice(activity, resId);
	}
}
