/*
 * Runs the delete call off the main thread and passes its answer, or a failure message, to an
 * optional callback once the task ends.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Deletes a community post (a contribution) by its id; a failure is handed on as a message with
 * code -1.
 */
public class DestoryPostAsyncTask extends AsyncTask<String, Void, ActionMessage> {

	public interface Callback {
		void handle(ActionMessage message);
	}

	final ZhiyueModel zhiyueModel;
	Callback callback;

	public DestoryPostAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public DestoryPostAsyncTask setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected ActionMessage doInBackground(String... contribIds) {
		try {
			// Only the first id is used; calling with no ids throws inside the try, so that case
			// also comes back as a code -1 message.
			return zhiyueModel.getApi().destoryContrib(contribIds[0]);
		} catch (Exception e) {
			return new ActionMessage(-1, e.getMessage());
		}
	}

	@Override
	protected void onPostExecute(ActionMessage message) {
		// The callback is read only here, so one set any time before the task ends is called; with
		// none set, the result is dropped.
		if (callback != null)
			callback.handle(message);
	}
}
