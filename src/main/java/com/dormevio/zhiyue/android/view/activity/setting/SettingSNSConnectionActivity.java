package com.dormevio.zhiyue.android.view.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.sns.SNSBindAdapter;
import com.dormevio.zhiyue.android.view.ayncio.ApiCall;

/**
 * Plain stand-in for the SNS sign-in binding (weibo, qq, renren sign-in are outside services, not
 * rebuilt here): the SNS accounts in a list, and a tap on an unbound one has the server record
 * the binding, with no OAuth and no SNS account behind it. Returns RESULT_OK once one is bound.
 */
public class SettingSNSConnectionActivity extends FrameActivity {
	ZhiyueModel zhiyueModel;

	public static void startForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, SettingSNSConnectionActivity.class), requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_sns);
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();
		((ListView) findViewById(R.id.dt)).setAdapter(new SNSBindAdapter(application, zhiyueModel, this, 0, 0, 0, 0) {
			@Override
			protected void bind(int position) {
				// Binds directly from this screen instead of starting another binding screen.
				bindNow(TAGS[position]);
			}
		});
	}

	void bindNow(final String tag) {
		new ApiCall<ActionMessage>(null) {
			@Override
			protected ActionMessage call() throws Exception {
				return zhiyueModel.bindVendor(tag);
			}

			@Override
			protected void done(Exception e, ActionMessage r) {
				// Code 0 counts as success. The caller gets RESULT_OK and this screen closes.
				if (r != null && r.getCode() == 0) {
					setResult(RESULT_OK);
					finish();
				} else {
					// Shows the thrown error's message if there is one, otherwise the server's
					// message.
					notice(getString(R.string.bind_fail) + getString(R.string.char_colon) + (e != null ? e.getMessage() : r.getMessage()));
				}
			}
		}.start();
	}
}
