package com.dormevio.zhiyue.android.view.activity.vip;

import com.dormevio.zhiyue.android.AppContext;

/**
 * Plain stand-in for the QQ sign-in session (QQ's SDK is a sign-in service and is not rebuilt
 * here): it belongs to one app and never holds a QQ session. SNS binding goes through the
 * stand-in binding of SettingSNSConnectionActivity.
 */
public class QQSession {
	final AppContext appContext;

	public QQSession(AppContext appContext) {
		this.appContext = appContext;
	}
}
