/*
 * Builds the editor intent with PostNewActivity.buildIntent, using the editor class the
 * application reports, and starts it from the given context. If building the intent throws a
 * JsonFormaterException, the error is logged and no screen opens.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.view.activity.admin.PostNewActivity;

/**
 * Opens the app's post editor (ZhiyueApplication.getPostNewActivity) on a new draft.
 */
public class PostNewActivityBaseFactory {

	public static void startActitity(Context context, ZhiyueApplication application, Draft draft) {
		try {
			context.startActivity(PostNewActivity.buildIntent(context, application.getPostNewActivity(), draft));
		} catch (JsonFormaterException e) {
			e.printStackTrace();
		}
	}
}
