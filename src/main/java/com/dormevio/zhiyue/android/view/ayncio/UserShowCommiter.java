package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Commits that the user was shown something, such as the splash ad, to the server.
 */
public class UserShowCommiter {

	public interface Callback {
		void handle(Exception e, ActionMessage message);
	}

	final ZhiyueModel zhiyueModel;

	public UserShowCommiter(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/** callback may be null */
	public void commitSplash(final String imageId, final Callback callback) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					return zhiyueModel.getApi().commitShow("splash", imageId);
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (callback == null)
					return;
				if (result instanceof Exception)
					callback.handle((Exception) result, null);
				else
					callback.handle(null, (ActionMessage) result);
			}
		}.execute();
	}
}
