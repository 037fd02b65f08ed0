/*
 * Shows and edits three switches for one chat group: push, joining by application, and visibility
 * in discover. The group arrives as JSON in the intent, and the screen closes at once if the JSON
 * cannot be parsed. Save sends the three values to the server as 1 or 0. Only a reply with code 0
 * returns RESULT_OK, carrying the group id, the new values and a flag saying whether any value
 * differs from what the group held when opened. A failure shows a notice and keeps the screen
 * open.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.ApiCall;

/**
 * A chat group's settings for this user: its messages pushed, joining by application, shown in
 * discover. Saving sends them to the server and answers them to the chat list.
 */
public class GroupInfoActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
	/**
	 * Intent extra holding the group as JSON, as GroupInfoActivityFactory writes it with
	 * JsonWriter.
	 */
	static final String GROUP = "group";

	ChattingTask.Group group;
	CheckBox push, apply, visible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_info);
		try {
			// A missing or malformed extra leaves group null, and the check below then closes the
			// screen.
			group = JsonParser.getValueEx(getIntent().getStringExtra(GROUP), ChattingTask.Group.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (group == null) {
			finish();
			return;
		}
		initHeader2BtnSP(R.string.content_group_info, R.drawable.ico_arrowleft, R.string.vip_save);
		((TextView) findViewById(R.id.name)).setText(group.getName());
		push = (CheckBox) findViewById(R.id.group_push);
		apply = (CheckBox) findViewById(R.id.group_apply);
		visible = (CheckBox) findViewById(R.id.group_visible);
		// The group stores each switch as an int, and only 1 counts as on.
		push.setChecked(group.getPush() == 1);
		apply.setChecked(group.getApply() == 1);
		visible.setChecked(group.getVisible() == 1);
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		// Read once here, so the request and the returned extras carry the same values even if a
		// box is toggled while the call runs.
		final int p = push.isChecked() ? 1 : 0, a = apply.isChecked() ? 1 : 0, s = visible.isChecked() ? 1 : 0;
		new ApiCall<ActionMessage>(null) {
			@Override
			protected ActionMessage call() throws Exception {
				return ((ZhiyueApplication) getApplication()).getZhiyueModel().getApi().updateMpGroup(group.getId(), p, a, s);
			}

			@Override
			protected void done(Exception e, ActionMessage message) {
				if (message == null || message.getCode() != 0) {
					notice(R.string.action_fail);
					return;
				}
				// visiblechange is true when any of the three switches changed, not only
				// visibility; for example, opening with push 1 and saving push 0 sets it true even
				// when visible is unchanged.
				Intent data = new Intent().putExtra("groupid", group.getId()).putExtra("visible", s).putExtra("apply", a).putExtra("push", p)
						.putExtra("visiblechange", p != group.getPush() || a != group.getApply() || s != group.getVisible());
				setResult(RESULT_OK, data);
				finish();
			}
		}.execute();
	}
}
