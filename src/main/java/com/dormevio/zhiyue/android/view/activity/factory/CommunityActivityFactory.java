package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.view.activity.community.ContribListActivity;

/**
 * Opens the contrib list: the community posts of a clip or of a user (type and id), with a title.
 * showMessages puts the messages on the user's posts in the header, canPost a new post; remote
 * reads the server before the stored copy.
 */
public class CommunityActivityFactory {
	public static final String TITLE = "title", SHOW_MESSAGES = "showMessages", CAN_POST = "canPost",
			NEED_BACK = "needBack", ID = "id", TYPE = "type", REMOTE = "remote";

	/**
	 * type must not be null, since its name is taken below.
	 */
	public static void start(Activity activity, String title, boolean showMessages, boolean canPost, boolean needBack,
			String id, ContribProvider.ContribType type, boolean remote) {
		Intent intent = new Intent(activity, ContribListActivity.class);
		intent.putExtra(TITLE, title);
		intent.putExtra(SHOW_MESSAGES, showMessages);
		intent.putExtra(CAN_POST, canPost);
		intent.putExtra(NEED_BACK, needBack);
		intent.putExtra(ID, id);
		// The type travels as its enum name, so the reader must turn the name back into the enum.
		intent.putExtra(TYPE, type.name());
		intent.putExtra(REMOTE, remote);
		activity.startActivity(intent);
		// The same slide-in animation the article screen uses.
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
	}
}
