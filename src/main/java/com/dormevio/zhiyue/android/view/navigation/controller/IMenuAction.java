package com.dormevio.zhiyue.android.view.navigation.controller;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

/** Where a tap on a menu entry leads; remote: load from the server first. */
public interface IMenuAction {
	/**
	 * The entry point for a menu tap. MenuAction routes by the clip's column type from here.
	 */
	void gotoClip(ClipMeta clip, boolean remote);

	void gotoUserFeed(ClipMeta clip, boolean remote);

	void gotoMyLike(ClipMeta clip, boolean remote);

	void gotoContriblist(ClipMeta clip, boolean remote);

	/** taskId: the chat to open at once, null for the chat list only. */
	void gotoChatting(String taskId);

	void gotoTougao();

	void gotoPublish();

	void gotoPublishOrder();

	void gotoSp(String itemId, String name);

	void gotoPlugin(String url, String id, String name);

	void gotoQrScan(String url, String id, String name);

	void gotoSearch();

	void gotoSetting();

	void gotoLogin();

	/** noticeType: the member notice that opened it, or null. */
	void gotoShowVipInfo(String noticeType);
}
