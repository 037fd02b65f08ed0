package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.setting.SettingSNSConnectionActivity;

/**
 * Shares the app itself: the share dialog with the app's name as the text (the share screen shows
 * the app's icon as its image); without a bound social network, the binding screen opens.
 */
public class AppShareMaker {
	final AppContext appContext;

	public AppShareMaker(AppContext appContext) {
		this.appContext = appContext;
	}

	public void share(final Activity activity) {
		String text = activity.getString(R.string.share_app_text, activity.getString(R.string.app_name));
		// The app text is both title and share text. With no article id, ShareAction takes its
		// app-share branch, and with no url other apps get the text alone.
		ShareAction action = new ShareAction(activity, new ShareInfo(null, text, null, text, 0, null, null, null), null,
				appContext.getZhiyueModel(), null);
		action.setWeiboNotBindOnShareCallback(new ShareAction.WeiboNotBindOnShareCallback() {
			@Override
			public void onNotBind(ShareInfo shareInfo) {
				// Request code 0; the binding result is not read here.
				SettingSNSConnectionActivity.startForResult(activity, 0);
			}
		});
		action.getDialog().show();
	}
}
