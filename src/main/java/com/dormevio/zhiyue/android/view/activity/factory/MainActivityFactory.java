package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

/**
 * Opens the main screens: the current app's main screen (by its type and nav) with the notice or
 * draft the app was started with, and the main frame for one list.
 */
public class MainActivityFactory {
	static final String NOTICE_JSON = "noticeJson", NOTICE_TAG = "noticeTag", DRAFT = "draft", META = "mainMeta", SUPPER = "supper";

	public static void supperStart(Activity activity, ZhiyueApplication application, String noticeJson, String noticeTag, String draft) {
		Class<?> main = application.getCurMainActivity();
		// An app without a main screen gets a notice, and nothing opens.
		if (main == null) {
			Notice.notice(activity, R.string.main_unsupported_app);
			return;
		}
		Intent intent = new Intent(activity, main);
		intent.putExtra(NOTICE_JSON, noticeJson);
		intent.putExtra(NOTICE_TAG, noticeTag);
		intent.putExtra(DRAFT, draft);
		// This mark lets isSupper tell this main screen apart from other main frames.
		intent.putExtra(SUPPER, true);
		activity.startActivity(intent);
	}

	/** A list of its own (e.g. the liked articles), on a main frame above the current screen. */
	public static void startMainFrameNotOnlyPush(Activity activity, MainMeta meta) {
		Intent intent = new Intent(activity, MainFrameActivity.class);
		// MainMeta travels as a Serializable extra; getMainMeta casts it back.
		intent.putExtra(META, meta);
		activity.startActivity(intent);
	}

	/**
	 * Opens what the notice the main screen was started with is about: a chat, a clip's list, or
	 * the member's messages. It runs once per notice.
	 */
	public static void openNotice(Activity activity, IMenuAction menuAction) {
		Intent intent = activity.getIntent();
		NoticeType type = NoticeType.getNoticeType(getNoticeTag(intent));
		if (type == null)
			return;
		// The tag is removed so each notice is handled once. A second call finds no type and
		// returns.
		intent.removeExtra(NOTICE_TAG);
		String id = null;
		try {
			// The id is the notice JSON's "id" field, or null when that field is missing. If the
			// JSON cannot be read, id stays null and the switch still runs.
			id = JsonObjectMapper.getObjectMapper().readTree(getNoticeJson(intent)).path("id").asText(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (type) {
		case CHATTING:
			menuAction.gotoChatting(id);
			break;
		case ARTICLE:
			ClipMetaList clips = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getAppClips();
			// With no app clips, or no clip of that id, nothing opens.
			ClipMeta clip = clips == null ? null : clips.getClip(id);
			if (clip != null)
				menuAction.gotoClip(clip, true);
			break;
		default:
			// Every other notice type opens the member info, passing the type's name.
			menuAction.gotoShowVipInfo(type.name());
			break;
		}
	}

	public static MainMeta getMainMeta(Intent intent) {
		return (MainMeta) intent.getSerializableExtra(META);
	}

	/** True on the app's main screen, which supperStart opened. */
	public static boolean isSupper(Intent intent) {
		return intent.getBooleanExtra(SUPPER, false);
	}

	public static String getNoticeJson(Intent intent) {
		return intent.getStringExtra(NOTICE_JSON);
	}

	public static String getNoticeTag(Intent intent) {
		return intent.getStringExtra(NOTICE_TAG);
	}

	public static String getDraft(Intent intent) {
		return intent.getStringExtra(DRAFT);
	}
}
