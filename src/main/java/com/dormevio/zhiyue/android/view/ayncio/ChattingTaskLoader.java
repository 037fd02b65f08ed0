package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Loads the user's chat task list (server first, else the stored list) through the user's
 * ChattingMessageManagers.
 */
public class ChattingTaskLoader extends AsyncTask<Void, Void, Object> {

	public interface Callback {
		void onBeginLoad();

		void handle(ChattingTasksWithDiscover tasks, Exception ex);
	}

	final ZhiyueModel zhiyueModel;
	final String userId;
	Callback callback;

	public ChattingTaskLoader(ZhiyueModel zhiyueModel, String userId) {
		this.zhiyueModel = zhiyueModel;
		this.userId = userId;
	}

	public ChattingTaskLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected void onPreExecute() {
		if (callback != null)
			callback.onBeginLoad();
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			return zhiyueModel.getChattingMessageManagers().getManagers(userId).queryChattingTaskWithDiscover();
		} catch (Exception e) {
			return e;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (callback == null)
			return;
		if (result instanceof Exception)
			callback.handle(null, (Exception) result);
		else
			callback.handle((ChattingTasksWithDiscover) result, null);
	}
}
