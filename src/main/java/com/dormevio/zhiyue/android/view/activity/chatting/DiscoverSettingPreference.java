/*
 * Lets the user choose whether other people can find them in discover. It reuses the group
 * settings layout, hides the push and apply boxes, and keeps one checkbox whose first state comes
 * from a per-user setting that defaults to checked. Each tap sends the new value to the server
 * through an ApiCall. Only a reply with code 0 stores the value locally; any other outcome shows a
 * notice and flips the box back.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.ApiCall;

/**
 * Whether other people can find this user in discover: told to the server, which leaves the user
 * out of the people it lists otherwise, and kept per user to show next time.
 */
public class DiscoverSettingPreference extends FrameActivity {
	CheckBox visible;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, DiscoverSettingPreference.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Borrows the group settings layout; the two boxes hidden below are not used here.
		setContentView(R.layout.group_info);
		((TextView) findViewById(R.id.header_title)).setText(R.string.content_discover_setting);
		findViewById(R.id.group_push).setVisibility(View.GONE);
		findViewById(R.id.group_apply).setVisibility(View.GONE);
		visible = (CheckBox) findViewById(R.id.group_visible);
		visible.setText(R.string.content_discoverable);
		// Defaults to discoverable when nothing has been stored for this user yet.
		visible.setChecked(settings().getBool(key(), true));
		visible.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box toggles before the click listener runs, so isChecked is already the
				// value the user just chose.
				save(visible.isChecked());
			}
		});
	}

	private UserSettings settings() {
		return ((ZhiyueApplication) getApplication()).getUserSettings();
	}

	private String key() {
		// Keyed by user id so that each account signed in on the device keeps its own choice.
		return "discoverable_" + ((ZhiyueApplication) getApplication()).getZhiyueModel().getUserId();
	}

	private void save(final boolean on) {
		new ApiCall<ActionMessage>(null) {
			@Override
			protected ActionMessage call() throws Exception {
				return ((ZhiyueApplication) getApplication()).getZhiyueModel().getApi().setDiscoverable(on);
			}

			@Override
			protected void done(Exception e, ActionMessage message) {
				if (message != null && message.getCode() == 0) {
					settings().setBool(key(), on);
				} else {
					notice(R.string.action_fail);
					// Undoes the toggle the tap made, so the box again shows the value the server
					// still holds.
					visible.setChecked(!on);
				}
			}
		}.execute();
	}
}
