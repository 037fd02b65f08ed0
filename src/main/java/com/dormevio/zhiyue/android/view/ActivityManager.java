package com.dormevio.zhiyue.android.view;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live frame screens, in the order they were created (FrameActivityBase adds and removes
 * them). A screen that must act once only, as the splash entering main, takes itself out with
 * containAndRemove.
 */
public class ActivityManager {
	private static final ActivityManager instance = new ActivityManager();

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		return instance;
	}

	public synchronized void add(Activity activity) {
		activities.add(activity);
	}

	public synchronized void remove(Activity activity) {
		activities.remove(activity);
	}

	/** True, and the activity is removed, only if it was held. */
	public synchronized boolean containAndRemove(Activity activity) {
		return activities.remove(activity);
	}
}
