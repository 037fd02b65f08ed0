/*
 * Wraps the single deleteMpTask server call in an ApiCall with no progress view. onPreExecute is
 * replaced to fire the callback's onBegin, and done forwards the exception or the server message.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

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

	/**
	 * type is sent to the server as given; callback must not be null.
	 */
	public void delete(final String taskId, final String type, final Callback callback) {
		new ApiCall<ActionMessage>(null) {
			@Override
			protected void onPreExecute() {
				callback.onBegin();
			}

			@Override
			protected ActionMessage call() throws Exception {
				return zhiyueModel.getApi().deleteMpTask(taskId, type);
			}

			@Override
			protected void done(Exception e, ActionMessage message) {
				callback.handle(e, message);
			}
		}.execute();
	}
}
