/*
 * Passes each lifecycle step to the controller, which does the work. onCreate builds the
 * controller after the layout is set, and a false return from the controller's onCreate closes the
 * screen at once. Resume, activity results, finish and destroy are passed on, with null and false
 * as the extra arguments.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;

/**
 * The member centre as a screen of its own: hosts VipCenterActivityController over vip_center.
 */
public class VipCenterActivity extends ZhiyueActivity {
	VipCenterActivityController controller;

	/** What the member tab was opened for: a notice of type SYSTEM_MESSAGE or SYSTEM_COMMENT_REPLY opens the message centre. */
	public static class Meta {
		public boolean hasNotice;
		public String type;

		public Meta(boolean hasNotice, String type) {
			this.hasNotice = hasNotice;
			this.type = type;
		}
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, VipCenterActivity.class));
	}

	public static void startForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, VipCenterActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_center);
		controller = new VipCenterActivityController(this);
		// finish here also runs the override below, so the controller's finish is called even when
		// creation fails.
		if (!controller.onCreate(savedInstanceState, null))
			finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		controller.onResume(null, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		controller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// The controller finishes first, while the activity is still alive.
		controller.finish();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		controller.onDestroy();
		super.onDestroy();
	}
}
