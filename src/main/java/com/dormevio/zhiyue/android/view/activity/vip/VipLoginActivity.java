/*
 * A tap on the login button checks both fields and disables the button, then runs a Login task.
 * The task's callback re-enables the button and either finishes with LOGIN_OK or shows why the
 * login failed, using reason to pull the server's message out of the exception.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.Login;

/**
 * Member login against the server (account and password). Returns result 1 once
 * logged in; a refused login stays here and says why.
 */
public class VipLoginActivity extends FrameActivity {
	public static final int LOGIN_OK = 1;

	public static void startForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, VipLoginActivity.class), requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_login);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				String account = text(R.id.login_account), password = text(R.id.login_password);
				// Both fields come trimmed from text, so a password of only spaces also counts as
				// empty.
				if (StringUtils.isBlank(account) || password.isEmpty()) {
					notice(R.string.vip_login_empty);
					return;
				}
				v.setEnabled(false);
				new Login(getActivity(), account, password).setCallback(new Login.Callback() {
					@Override
					public void onResult(AppStartup result, Exception e) {
						v.setEnabled(true);
						if (e != null || result == null) {
							// A null result with no exception shows only the failure text; an
							// exception adds a colon and its reason.
							notice(getString(R.string.vip_login_fail) + (e == null ? "" : getString(R.string.char_colon) + reason(e)));
						} else {
							setResult(LOGIN_OK);
							finish();
						}
					}
				}).execute();
			}
		});
	}

	/** The server's message in a refusal ("403 {code, message}"), else the exception's own. */
	static String reason(Exception e) {
		// valueOf turns a null message into "null", so the search below never works on null.
		String m = String.valueOf(e.getMessage());
		try {
			// For "403 {...}" the parse starts at the brace. With no '{' indexOf gives -1 and
			// substring throws. That case, like text that isn't an ActionMessage, falls to the
			// catch, which returns the whole message.
			return JsonParser.getValueEx(m.substring(m.indexOf('{')), ActionMessage.class).getMessage();
		} catch (Exception notJson) {
			return m;
		}
	}

	private String text(int id) {
		return ((TextView) findViewById(id)).getText().toString().trim();
	}
}
