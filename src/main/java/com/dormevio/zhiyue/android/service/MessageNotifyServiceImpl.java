package com.dormevio.zhiyue.android.service;

import android.content.Context;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.utils.notification.ZhiyueNotification;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Collections;

/**
 * Turns push payloads into badges and notices; a chat notice's task is merged into the chat list.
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
			notice = JsonObjectMapper.getObjectMapper().readTree(data);
		} catch (Exception e) {
			return;
		}
		NoticeType type = NoticeType.getNoticeType(notice.path("type").asText());
		if (type == null)
			return;
		String id = notice.path("id").asText("");
		Context context = appContext.getApplication();
		switch (type) {
		case CHATTING:
			// the open chat loads the message itself
			if (appContext.isChattingWith(id)) {
				appContext.onNewChattingMessage();
				return;
			}
			BadgeBroadcast.addCount(context, BadgeRequestFactory.Type.CHATTING, id, 1);
			ZhiyueModel model = appContext.getZhiyueModel();
			ChattingMessageManagers managers = model.getChattingMessageManagers().getManagers(model.getUserId());
			ChattingTask task = managers.findChattingTask(id);
			try {
				managers.megerChattingTask(Collections.singletonList(JsonObjectMapper.getObjectMapper().updateValue(task == null ? new ChattingTask() : task, JsonObjectMapper.getObjectMapper()
						.createObjectNode().put("taskId", id).put("title", notice.path("title").asText()).put("message", notice.path("text").asText()).put("updateTime", System.currentTimeMillis()))));
			} catch (IOException e) {
				e.printStackTrace();
			}
			appContext.onChattingTaskListChangeListener();
			break;
		case ARTICLE:
			BadgeBroadcast.addCount(context, BadgeRequestFactory.Type.CLIP, id, 1);
			break;
		default:
			BadgeBroadcast.addCount(context, BadgeRequestFactory.Type.USER_MSG, "-1", 1);
			break;
		}
		UserSettings settings = appContext.getUserSettings();
		String title = notice.path("title").asText("");
		if (title.length() == 0)
			title = appContext.getPushServerName();
		if (appContext.isAppInUse()) {
			ZhiyueNotification.notifyInApp(context, settings, type, type.ordinal(), title);
		} else {
			int count = Integer.parseInt(settings.getString("notice_count_" + type, "0")) + 1;
			settings.setString("notice_count_" + type, String.valueOf(count));
			ZhiyueNotification.notify(context, settings, type, type.ordinal(), appContext.getAppId(),
					count > 1 ? title + " (" + count + ")" : title, notice.path("text").asText(""), data);
		}
	}

	/** Forgets the notices shown so far. */
	public void clearHistory() {
		for (NoticeType type : NoticeType.values())
			appContext.getUserSettings().setString("notice_count_" + type, "0");
	}
}
