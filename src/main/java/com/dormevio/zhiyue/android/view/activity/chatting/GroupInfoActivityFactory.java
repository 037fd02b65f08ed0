package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

/**
 * Opens a chat group's settings; they answer OK with groupid, visiblechange, visible, apply and
 * push when saved.
 */
public class GroupInfoActivityFactory {

	/**
	 * If the group cannot be written as JSON, nothing opens and the caller never gets a result for
	 * requestCode.
	 */
	public static void startForResult(Activity activity, ChattingTask.Group group, int requestCode) {
		try {
			activity.startActivityForResult(new Intent(activity, GroupInfoActivity.class).putExtra(GroupInfoActivity.GROUP,
					JsonWriter.writeValue(group)), requestCode);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
		}
	}
}
