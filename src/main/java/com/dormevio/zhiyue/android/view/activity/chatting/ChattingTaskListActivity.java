package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;

/**
 * The chat list as a screen of its own (the main screen's chat tab hosts the same controller):
 * it needs a logged-in user; a meta with a task id opens that chat at once.
 */
public class ChattingTaskListActivity extends ZhiyueActivity {

	public static class Meta {
		public final String title;
		public final String taskId;

		public Meta(String title, String taskId) {
			this.title = title;
			this.taskId = taskId;
		}
	}

	ChattingTaskListActivityController controller;
	Meta meta;
	/**
	 * True after the first resume; later resumes pass no meta.
	 */
	boolean resumed;

	public static void start(Context context, String title, String taskId) {
		Intent intent = new Intent(context, ChattingTaskListActivity.class);
		ChattingActivityFactory.putMeta(new Meta(title, taskId), intent);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_task_list);
		controller = new ChattingTaskListActivityController(this);
		// A saved state wins over the intent and carries no task id, so a restart does not reopen
		// the chat.
		meta = ChattingActivityFactory.getMeta(savedInstanceState != null ? savedInstanceState : getIntent().getExtras());
		if (meta == null)
			meta = new Meta(getString(R.string.content_chatting), null);
		// The controller's onCreate runs only after checkin() passes. onDestroy still runs after
		// this finish(), which is why it checks isCreated().
		if (!controller.checkin() || !controller.onCreate(savedInstanceState, meta)) {
			notice(R.string.ask_login);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (controller.isCreated()) {
			// the meta's chat is opened on the first resume only
			controller.onResume(resumed ? null : meta, resumed);
			resumed = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		controller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		controller.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		if (controller.isCreated())
			controller.onDestroy();
		super.onDestroy();
	}
}
