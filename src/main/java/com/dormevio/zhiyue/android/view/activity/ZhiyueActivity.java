package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Notice;

/**
 * Base of the app's screens: short notices, and the application told which screen is in use (a
 * notice then shows in the app rather than in the status bar).
 */
public class ZhiyueActivity extends Activity {

	public Activity getActivity() {
		return this;
	}

	public void notice(String msg) {
		Notice.notice(this, msg);
	}

	public void notice(int resId) {
		Notice.notice(this, resId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((ZhiyueApplication) getApplication()).setAppInUse(true, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((ZhiyueApplication) getApplication()).setAppInUse(false, this);
	}
}
