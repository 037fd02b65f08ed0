/*
 * Builds one VipMessageCenterController with the current user's id, the two lists, a reply bar and
 * the header progress bar, and leaves the lists and their loading to it. The tabs only call
 * setType with a message type string, and the screen opens on all messages.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

/** The message centre: all messages ("-1") and comment replies ("3"), one tab each, with a reply bar. */
public class VipMessageCenterActivity extends FrameActivity {
	VipMessageCenterController controller;

	public static void start(Context context) {
		context.startActivity(new Intent(context, VipMessageCenterActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_message_center);
		super.initSlidingMenu();
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		// The reply bar looks up its views in this activity, so it must be built after
		// setContentView; the controller then holds it alongside both lists.
		controller = new VipMessageCenterController(application, this, application.getZhiyueModel().getUserId(),
				(LoadMoreListView) findViewById(R.id.message_all), (LoadMoreListView) findViewById(R.id.message_comment),
				new CommentReservedView(this, application.getZhiyueModel()), (ProgressBar) findViewById(R.id.header_progress));
		findViewById(R.id.tab_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.setType("-1");
			}
		});
		findViewById(R.id.tab_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.setType("3");
			}
		});
		controller.setType("-1");
	}
}
