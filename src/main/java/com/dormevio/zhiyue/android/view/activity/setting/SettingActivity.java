/*
 * Binds two check boxes to the boolean notice settings named "sound" and "shock" for the current
 * user id. Each box starts from the stored value and writes its new state on every click.
 */
package com.dormevio.zhiyue.android.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * The current user's notice switches, sound and vibration, kept in UserSettings where
 * ZhiyueNotification reads them.
 */
public class SettingActivity extends FrameActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		((TextView) findViewById(R.id.header_title)).setText(R.string.content_setting);
		bind(R.id.setting_sound, "sound");
		bind(R.id.setting_shock, "shock");
	}

	private void bind(int id, final String name) {
		// The user id is read again on each click, so a change is stored for whoever is signed in
		// at that moment, not when the screen opened.
		final UserSettings settings = ((ZhiyueApplication) getApplication()).getUserSettings();
		final CheckBox box = (CheckBox) findViewById(id);
		box.setChecked(settings.getBoolNoticeSetting(settings.getUserId(), name));
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.setBoolNoticeSetting(settings.getUserId(), name, box.isChecked());
			}
		});
	}
}
