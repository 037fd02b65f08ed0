/*
 * Runs startup() in the background and keeps any failure in a field. onPostExecute then tells the
 * application that the user changed, only when no exception was caught, and after that reports to
 * the optional callback. startup() is package-private so that a subclass can swap the server call
 * and keep this flow.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Logs in with an account and password; the server's startup carries the user and the session.
 */
public class Login extends AsyncTask<Void, Void, AppStartup> {

	public interface Callback {
		void onResult(AppStartup result, Exception e);
	}

	final ZhiyueApplication application;
	final String account;
	final String password;
	Callback callback;
	Exception exception;

	public Login(Activity activity, String account, String password) {
		this.application = (ZhiyueApplication) activity.getApplication();
		this.account = account;
		this.password = password;
	}

	public Login setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * VipLogout overrides this to log out instead, with account and password both null.
	 */
	AppStartup startup() throws Exception {
		return application.getZhiyueModel().login(account, password);
	}

	@Override
	protected AppStartup doInBackground(Void... params) {
		try {
			return startup();
		} catch (Exception e) {
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(AppStartup result) {
		// This runs before the callback. A null result with no exception still counts as success
		// here.
		if (exception == null)
			application.onUserChanged();
		if (callback != null)
			callback.onResult(result, exception);
	}
}
