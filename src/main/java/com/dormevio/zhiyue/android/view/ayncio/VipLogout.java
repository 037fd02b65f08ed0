package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Ends the member session; the server answers with the device's session without a member.
 */
public class VipLogout extends AsyncTask<Void, Void, AppStartup> {

	final ZhiyueApplication application;
	Login.Callback callback;
	Exception exception;

	public VipLogout(Activity activity) {
		this.application = (ZhiyueApplication) activity.getApplication();
	}

	public VipLogout setCallback(Login.Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected AppStartup doInBackground(Void... params) {
		try {
			return application.getZhiyueModel().logout();
		} catch (Exception e) {
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(AppStartup result) {
		if (exception == null)
			application.onUserChanged();
		if (callback != null)
			callback.onResult(result, exception);
	}
}
