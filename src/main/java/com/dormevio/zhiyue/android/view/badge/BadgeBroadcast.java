/*
 * Builds and sends an app-local broadcast for a badge change. setCount replaces a list's count and
 * addCount adds to it; both clear helpers set a count to zero through setCount. send tags each
 * intent with the action, the package, the app id, the badge type name and the list id, plus
 * either a count or an add extra, so a receiver can tell which change it got by which extra is
 * present.
 */
package com.dormevio.zhiyue.android.view.badge;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory.Type;

/**
 * Sends badge count changes of the current app to its BadgeBroadcastReceiver.
 */
public class BadgeBroadcast {
	/**
	 * Extra keys. COUNT and ADD are the two keys the shown callers use for the number, and each
	 * intent carries only one of them.
	 */
	static final String TYPE = "type", LIST = "list", COUNT = "count", ADD = "add", APP = "app";

	public static String action(Context context) {
		// The action is per package: package a.b sends and listens on a.b.BADGE.
		return context.getPackageName() + ".BADGE";
	}

	public static void setCount(Context context, Type type, String listId, int count) {
		send(context, type, listId, COUNT, count);
	}

	public static void addCount(Context context, Type type, String listId, int add) {
		send(context, type, listId, ADD, add);
	}

	/** The clip's new items were seen. */
	public static void clearAppClip(Context context, String clipId) {
		setCount(context, Type.CLIP, clipId, 0);
	}

	/** The user's messages were seen. */
	public static void clearUserCenterMsg(Context context) {
		// The user message count is kept under list id "-1", so this must match the id the count
		// was set or added with.
		setCount(context, Type.USER_MSG, "-1", 0);
	}

	static void send(Context context, Type type, String listId, String what, int n) {
		// setPackage limits delivery to receivers inside this same package.
		Intent intent = new Intent(action(context)).setPackage(context.getPackageName());
		// The cast requires the application object to be a ZhiyueApplication.
		intent.putExtra(APP, ((ZhiyueApplication) context.getApplicationContext()).getAppId());
		intent.putExtra(TYPE, type.name()).putExtra(LIST, listId).putExtra(what, n);
		context.sendBroadcast(intent);
	}
}
