package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens a chat, by its task or, for a talk with a person, by the person's user id (the screen
 * shows both kinds of chat alike, so the task type is not passed on); and keeps the chat list's
 * meta over a restart.
 */
public class ChattingActivityFactory {
	/**
	 * Meta keys; getMeta() reads them from intent extras or from a saved Bundle alike.
	 */
	static final String META_TITLE = "metaTitle", META_TASK_ID = "metaTaskId";

	public static void startChatting(Activity activity, String nickName, String userId) {
		activity.startActivity(buildIntent(activity, nickName, null, userId));
	}

	public static void startChattingForResult(Activity activity, String title, String taskId, int type, int requestCode) {
		activity.startActivityForResult(buildIntent(activity, title, taskId, null), requestCode);
	}

	static Intent buildIntent(Activity activity, String title, String taskId, String userId) {
		Intent intent = new Intent(activity, ChattingActivity.class);
		intent.putExtra(ChattingActivity.TITLE, title);
		// The starters fill only one of taskId and userId; ChattingActivity looks the task up by
		// userId when taskId is blank.
		intent.putExtra(ChattingActivity.TASK_ID, taskId);
		intent.putExtra(ChattingActivity.USER_ID, userId);
		return intent;
	}

	/** Only the title is kept: the chat the meta asked to open was opened already. */
	public static void onSaveInstanceState(ChattingTaskListActivity.Meta meta, Bundle outState) {
		// Leaving out META_TASK_ID means a restored meta does not open the chat again.
		if (meta != null)
			outState.putString(META_TITLE, meta.title);
	}

	static void putMeta(ChattingTaskListActivity.Meta meta, Intent intent) {
		intent.putExtra(META_TITLE, meta.title);
		intent.putExtra(META_TASK_ID, meta.taskId);
	}

	/** The meta of the chat list from a saved state or the list's intent extras, or null. */
	public static ChattingTaskListActivity.Meta getMeta(Bundle in) {
		// META_TITLE decides whether a meta exists; a saved state has no task id, so getString()
		// gives null.
		return in == null || !in.containsKey(META_TITLE) ? null : new ChattingTaskListActivity.Meta(in.getString(META_TITLE), in.getString(META_TASK_ID));
	}
}
