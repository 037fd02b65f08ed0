/*
 * Fills the profile header from the intent extras the factory puts in: user id, name, image id and
 * whether chat is allowed. It wires three actions. The follows list and the comment list are
 * started with that user's id and a title made of the name plus a suffix, and the send button
 * starts a chat. Nothing is fetched here apart from the avatar image; the rest comes from the
 * extras.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.VipInfoFollowsActivityFactory;

/** Another user's info (UserInfoActivityFactory): avatar and name, the user's follows and comments, a chat. */
public class UserInfoActivity extends FrameActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		super.initSlidingMenu();
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		Intent intent = getIntent();
		final String userId = intent.getStringExtra(UserInfoActivityFactory.USER_ID);
		final String name = intent.getStringExtra(UserInfoActivityFactory.NAME);
		((TextView) findViewById(R.id.header_title)).setText(name);
		((TextView) findViewById(R.id.user_name)).setText(name);
		// The image id from the extras is loaded cropped into the avatar view, with both size
		// arguments 0.
		application.createScopedImageFetcher().loadCroppedImage(intent.getStringExtra(UserInfoActivityFactory.IMAGE_ID), 0, 0,
				(ImageView) findViewById(R.id.user_avatar));
		findViewById(R.id.user_follows).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), VipInfoFollowsActivity.class)
						.putExtra(VipInfoFollowsActivityFactory.ARG_USER_ID, userId)
						.putExtra(VipInfoFollowsActivityFactory.ARG_TITLE, name + getString(R.string.vip_follows)));
			}
		});
		findViewById(R.id.user_comments).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user_comment type makes VipMessageActivity list this user's comments rather
				// than the current user's.
				VipMessageActivity.start(getActivity(), PersonalAdapter.Type.user_comment, name + getString(R.string.vip_comments), userId);
			}
		});
		// Chat needs two things: the CAN_CHAT extra (false when absent) and a user other than the
		// logged-in one. Otherwise the button is hidden rather than left without a listener.
		View send = findViewById(R.id.btn_send_message);
		// no chat with oneself
		if (intent.getBooleanExtra(UserInfoActivityFactory.CAN_CHAT, false)
				&& !StringUtils.equals(userId, application.getZhiyueModel().getUserId())) {
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChattingActivityFactory.startChatting(getActivity(), name, userId);
				}
			});
		} else {
			send.setVisibility(View.GONE);
		}
	}
}
