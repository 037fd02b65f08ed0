package com.dormevio.zhiyue.android.view.activity;

import android.content.Context;
import android.os.Bundle;

import com.dormevio.zhiyue.android.view.ActivityManager;

/**
 * Base of the frame screens (splash, article, the header screens): each is held by ActivityManager
 * while it lives.
 */
public class FrameActivityBase extends ZhiyueActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().add(this);
	}

	public Context getThisContext() {
		return this;
	}

	@Override
	protected void onDestroy() {
		ActivityManager.getInstance().remove(this);
		super.onDestroy();
	}
}
