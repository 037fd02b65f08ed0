package com.dormevio.zhiyue.android.service;

import android.content.Context;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.view.ayncio.ChattingTaskLoader;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.utils.notification.ZhiyueNotification;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Turns push payloads into badges and notices; a chat notice reloads the chat task list.
 * A payload is JSON: {"type": a NoticeType,
 * "title", "text", "id": the chat task id of a CHATTING notice or the clip id of an ARTICLE one}.
 * Notices of one type share one notification, whose title counts them until clearHistory.
 */
public class MessageNotifyServiceImpl {
	final AppContext appContext;

	public MessageNotifyServiceImpl(AppContext appContext) {
		this.appContext = appContext;
	}

	public void start(String data) {
		JsonNode notice;
		try {
			// A payload that is not JSON is dropped without a badge or notice.
			notice = JsonObjectMapper.getObjectMapper().readTree(data);
		} catch (Exception e) {
			return;
		}
		NoticeType type = NoticeType.getNoticeType(notice.path("type").asText());
		// An unknown or missing type is dropped as well.
		if (type == null)
			return;
		// Without an id, "" is used for the badge key and the chat check.
		String id = notice.path("id").asText("");
		Context context = appContext.getApplication();
		switch (type) {
		case CHATTING:
			// the open chat loads the message itself
			if (appContext.isChattingWith(id)) {
				appContext.onNewChattingMessage();
				return;
			}
			// Chat badges count per task id, so each task keeps its own unread count.
			BadgeBroadcast.addCount(context, BadgeRequestFactory.Type.CHATTING, id, 1);
			// the current user's task list comes from the server, then the open list shows it
			ZhiyueModel model = appContext.getZhiyueModel();
			new ChattingTaskLoader(model, model.getUserId()).setCallback(new ChattingTaskLoader.Callback() {
				@Override
				public void onBeginLoad() {
				}

				@Override
				public void handle(ChattingTasksWithDiscover tasks, Exception ex) {
					appContext.onChattingTaskListChanged();
				}
			}).start();
			break;
		case ARTICLE:
			BadgeBroadcast.addCount(context, BadgeRequestFactory.Type.CLIP, id, 1);
			break;
		default:
			// SYSTEM_MESSAGE and SYSTEM_COMMENT_REPLY share the user-message badge, under the key
			// "-1".
			BadgeBroadcast.addCount(context, BadgeRequestFactory.Type.USER_MSG, "-1", 1);
			break;
		}
		UserSettings settings = appContext.getUserSettings();
		String title = notice.path("title").asText("");
		// An empty or absent title falls back to the push server's name.
		if (title.length() == 0)
			title = appContext.getPushServerName();
		// While the app is in use the notice is shown in the app and does not add to the stored
		// count.
		if (appContext.isAppInUse()) {
			ZhiyueNotification.notifyInApp(context, settings, type, type.ordinal(), title);
		} else {
			// Counts are kept per type under keys such as "notice_count_ARTICLE"; the third
			// ARTICLE notice gets the title "T (3)".
			int count = Integer.parseInt(settings.getString("notice_count_" + type, "0")) + 1;
			settings.setString("notice_count_" + type, String.valueOf(count));
			// The type's ordinal is the notification id, so a new notice of a type replaces the
			// one before it.
			ZhiyueNotification.notify(context, settings, type, type.ordinal(), appContext.getAppId(),
					count > 1 ? title + " (" + count + ")" : title, notice.path("text").asText(""), data);
		}
	}

	/** Forgets the notices shown so far. */
	public void clearHistory() {
		// Sets every type back to "0", so the next notice of each type carries its bare title.
		for (NoticeType type : NoticeType.values())
			appContext.getUserSettings().setString("notice_count_" + type, "0");
	}
}
