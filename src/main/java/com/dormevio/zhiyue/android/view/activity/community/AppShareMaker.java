package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.R;

/**
 * Shares the app itself: the share dialog with the app's name as the text (the share screen shows
 * the app's icon as its image).
 */
public class AppShareMaker {
	final AppContext appContext;

	public AppShareMaker(AppContext appContext) {
		this.appContext = appContext;
	}

	public void share(Activity activity) {
		String text = activity.getString(R.string.share_app_text, activity.getString(R.string.app_name));
		new ShareAction(activity, new ShareInfo(null, text, null, text, 0, null, null, null), null,
				appContext.getZhiyueModel(), null).getDialog().show();
	}
}
