package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Chat task actions on the server: delete removes a chat task of the user ("1") or leaves a group
 * ("2").
 */
public class MpAsyncTask {

	public interface Callback {
		void onBegin();

		void handle(Exception ex, ActionMessage message);
	}

	final ZhiyueModel zhiyueModel;

	public MpAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void delete(final String taskId, final String type, final Callback callback) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				callback.onBegin();
			}

			@Override
			protected Object doInBackground(Void... params) {
				try {
					return zhiyueModel.getApi().deleteMpTask(taskId, type);
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Exception)
					callback.handle((Exception) result, null);
				else
					callback.handle(null, (ActionMessage) result);
			}
		}.execute();
	}
}
