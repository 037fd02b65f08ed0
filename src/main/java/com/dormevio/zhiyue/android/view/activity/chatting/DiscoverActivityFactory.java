package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverType;

/**
 * Opens one discover entry: the people or groups of its type that the server lets the user find.
 */
public class DiscoverActivityFactory {

	public static void startForResult(Activity activity, DiscoverType type, int requestCode) {
		Intent intent = new Intent(activity, DiscoverListActivity.class);
		// TYPE is what makes the list load from the server; NAME is used only as its title.
		intent.putExtra(DiscoverListActivity.TYPE, type.getType());
		intent.putExtra(DiscoverListActivity.NAME, type.getName());
		activity.startActivityForResult(intent, requestCode);
	}
}
