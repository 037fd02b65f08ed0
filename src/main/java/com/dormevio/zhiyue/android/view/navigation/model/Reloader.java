package com.dormevio.zhiyue.android.view.navigation.model;

import android.app.Activity;

import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;

/** Shows a main list: in place on a main screen that can reload, else on a new main frame. */
public class Reloader {
	final Activity activity;

	public Reloader(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Reloads in place when the activity can reload itself, so no second main screen is stacked;
	 * otherwise a new main frame is started.
	 */
	public void reload(MainMeta meta) {
		if (activity instanceof IReLoadableMainActivity)
			((IReLoadableMainActivity) activity).reload(meta);
		else
			MainActivityFactory.startMainFrameNotOnlyPush(activity, meta);
	}
}
