/*
 * Lists either the discover entries drawn from the stored chat tasks, types first and then groups,
 * or, when a type extra is present, the people and groups the server returns for that type. items
 * keeps the objects and the adapter their titles at the same positions, and show() rebuilds the
 * adapter from items so a clicked position finds its object. A type opens this screen again for
 * that type, a task without a group opens a chat with its user, and a group is joined before its
 * chat opens for a result.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverType;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.ApiCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Without a type: the discover entries of the chat list. With one (DiscoverActivityFactory): the
 * people or groups of that type from the server; a person opens a chat with them, a group is
 * joined and its chat opened. Any return answers OK, so the chat list reloads.
 */
public class DiscoverListActivity extends FrameActivity {
	/**
	 * Extras that DiscoverActivityFactory sets; a missing TYPE means the screen shows the discover
	 * entries.
	 */
	static final String TYPE = "discoverType", NAME = "discoverName";
	static final int REQUEST_DISCOVER = 1;

	ZhiyueModel zhiyueModel;
	/**
	 * Holds DiscoverType and ChattingTask objects in the adapter's order; the click handler and
	 * show() tell them apart with instanceof.
	 */
	final List<Object> items = new ArrayList<Object>();
	ArrayAdapter<String> adapter;

	public static void start(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, DiscoverListActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_list);
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		final String type = getIntent().getStringExtra(TYPE);
		((TextView) findViewById(R.id.header_title)).setText(type == null ? getString(R.string.content_discover) : getIntent().getStringExtra(NAME));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.msg_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = items.get(position);
				if (item instanceof DiscoverType)
					DiscoverActivityFactory.startForResult(getActivity(), (DiscoverType) item, REQUEST_DISCOVER);
				else if (((ChattingTask) item).getGroup() == null)
					ChattingActivityFactory.startChatting(getActivity(), ((ChattingTask) item).getTitle(), ((ChattingTask) item).getUserId());
				else
					join(((ChattingTask) item).getGroup());
			}
		});
		if (type == null) {
			// Read from the task list already held for the current user, so no server call is
			// made.
			ChattingTasksWithDiscover tasks = zhiyueModel.getChattingMessageManagers().getManagers(zhiyueModel.getUserId()).getChattingTasks();
			if (tasks != null) {
				if (tasks.getTypes() != null)
					items.addAll(tasks.getTypes());
				if (tasks.getGroups() != null)
					items.addAll(tasks.getGroups());
			}
			show();
		} else {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			new ApiCall<ChattingTask[]>(null) {
				@Override
				protected ChattingTask[] call() throws Exception {
					return zhiyueModel.getApi().getDiscover(type);
				}

				@Override
				protected void done(Exception e, ChattingTask[] result) {
					findViewById(R.id.header_progress).setVisibility(View.GONE);
					// On failure show() still runs and shows whatever items holds, here nothing.
					if (result == null)
						notice(R.string.content_load_failed);
					else
						items.addAll(Arrays.asList(result));
					show();
				}
			}.execute();
		}
		// Set at creation, so every return, even by back, answers OK and the chat list reloads.
		setResult(RESULT_OK);
	}

	private void show() {
		adapter.clear();
		for (Object item : items)
			adapter.add(item instanceof DiscoverType ? ((DiscoverType) item).getName() : ((ChattingTask) item).getTitle());
	}

	private void join(final ChattingTask.Group group) {
		new ApiCall<ChattingTask>(null) {
			@Override
			protected ChattingTask call() throws Exception {
				return zhiyueModel.getApi().joinMpGroup(group.getId());
			}

			@Override
			protected void done(Exception e, ChattingTask task) {
				// A null task means the join failed; nothing opens.
				if (task == null)
					notice(R.string.action_fail);
				else
					ChattingActivityFactory.startChattingForResult(getActivity(), task.getTitle(), task.getTaskId(), task.getType(), REQUEST_DISCOVER);
			}
		}.execute();
	}
}
