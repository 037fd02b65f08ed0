/*
 * Builds the intent that opens the splash from a status bar notice, and reads the notice extras
 * back from it.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;

/** Intents of the launcher splash; a notice tapped in the status bar opens it with the notice. */
public class SplashActivityFactory {
	static final String NOTICE_JSON = "noticeJson", NOTICE_TYPE = "noticeType", DRAFT = "draft";

	public static Intent buildIntentFromNotify(Context context, String noticeJson, NoticeType type) {
		Intent intent = new Intent(context, SplashActivity.class);
		// NEW_TASK lets a context that is not an activity start the splash. CLEAR_TOP removes the
		// screens above a splash that is already in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(NOTICE_JSON, noticeJson);
		// A null type is stored as a null extra, so getNoticeType returns null for it.
		intent.putExtra(NOTICE_TYPE, type == null ? null : type.name());
		return intent;
	}

	public static String getNoticeJson(Intent intent) {
		return intent.getStringExtra(NOTICE_JSON);
	}

	public static String getNoticeType(Intent intent) {
		return intent.getStringExtra(NOTICE_TYPE);
	}

	/**
	 * buildIntentFromNotify never puts a draft, so getDraft returns null on the intents it builds.
	 */
	public static String getDraft(Intent intent) {
		return intent.getStringExtra(DRAFT);
	}
}
