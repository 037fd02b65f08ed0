/*
 * An ApiCall without a progress view. onPreExecute is replaced so the callback's onBeginLoad fires
 * before the background query, and done passes the tasks or the failure on. The callback is
 * optional and is read at each step, so one set after start may miss onBeginLoad.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;

/**
 * Loads the user's chat task list (server first, else the stored list) through the user's
 * ChattingMessageManagers.
 */
public class ChattingTaskLoader extends ApiCall<ChattingTasksWithDiscover> {

	public interface Callback {
		void onBeginLoad();

		void handle(ChattingTasksWithDiscover tasks, Exception ex);
	}

	final ZhiyueModel zhiyueModel;
	final String userId;
	Callback callback;

	public ChattingTaskLoader(ZhiyueModel zhiyueModel, String userId) {
		super(null);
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
	protected ChattingTasksWithDiscover call() throws Exception {
		// The managers are looked up by the user id given at construction.
		return zhiyueModel.getChattingMessageManagers().getManagers(userId).queryChattingTaskWithDiscover();
	}

	@Override
	protected void done(Exception e, ChattingTasksWithDiscover tasks) {
		// The arguments are in the reverse of done's order: tasks first, then the exception, which
		// is null on success.
		if (callback != null)
			callback.handle(tasks, e);
	}
}
