/*
 * All work happens in doInBackground in a fixed order: the callback's before hook, the startup
 * call, the clip query, the success flag stored on the application, then one of the two outcome
 * hooks. Success needs both calls to finish without an exception and a non-null startup. The
 * Result carries the startup and any caught exception to handle.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * The splash's start: the app's startup (session, user, resources) and then its clips from the
 * server, both stored locally. The callback's doInBackground hooks run on the worker thread,
 * handle on the main thread.
 */
public class SplashInitTask extends AsyncTask<Void, Void, SplashInitTask.Result> {

	public interface Callback {
		void handle(Result result);

		void doInBackgroundBeforeAppStartup();

		void doInBackgroundOnStartupSuccess();

		void doInBackgroundOnStartupFailed();
	}

	public static class Result {
		public AppStartup appStartup;
		public Exception e;
	}

	final ZhiyueApplication application;
	Callback callback;

	public SplashInitTask(Activity activity, ZhiyueApplication application) {
		this.application = application;
	}

	public SplashInitTask setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		if (callback != null)
			callback.doInBackgroundBeforeAppStartup();
		// Stays false when either call throws, so a failed clip query also marks startup as
		// failed, even with appStartup already set in the result.
		boolean success = false;
		try {
			result.appStartup = zhiyueModel.appStartup();
			// Runs only after appStartup returned; its return value is not kept here.
			zhiyueModel.queryAppClips(ExcuteType.REMOTE_FIRST, application.isNav(), application.isFixNav());
			success = result.appStartup != null;
		} catch (Exception e) {
			e.printStackTrace();
			result.e = e;
		}
		// Set on every run, before the outcome hooks, so the hooks and handle can already read the
		// flag.
		application.setAppStartupSuccess(success);
		if (callback != null) {
			if (success)
				callback.doInBackgroundOnStartupSuccess();
			else
				callback.doInBackgroundOnStartupFailed();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		if (callback != null)
			callback.handle(result);
	}
}
