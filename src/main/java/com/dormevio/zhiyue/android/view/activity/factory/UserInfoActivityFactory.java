package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.vip.UserInfoActivity;

/**
 * Opens a user's info screen: avatar, name, follows and comments, and (canChat) a chat with the
 * user.
 */
public class UserInfoActivityFactory {
	public static final String USER_ID = "userId";
	public static final String IMAGE_ID = "imageId";
	public static final String NAME = "name";
	public static final String CAN_CHAT = "canChat";

	public static void start(Activity activity, String userId, String imageId, String name, boolean canChat) {
		// userId, imageId and name are passed as they are; none is checked here.
		activity.startActivity(new Intent(activity, UserInfoActivity.class).putExtra(USER_ID, userId)
				.putExtra(IMAGE_ID, imageId).putExtra(NAME, name).putExtra(CAN_CHAT, canChat));
	}
}
