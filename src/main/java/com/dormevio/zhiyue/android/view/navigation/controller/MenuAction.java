/*
 * Routes taps on menu entries to screens. gotoClip dispatches on the clip's column type, so most
 * entries come in through it. List screens are described by a MainMeta and shown through the
 * Reloader; other targets start their activity directly. Routes that need a user call checkLogin
 * first. For an anonymous user it shows a notice and opens the login screen with that route's
 * request code, and the route stops there instead of going on. The seven request codes come from
 * the menu that owns this action.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingTaskListActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.PostNewActivityBaseFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderPublishActivity;
import com.dormevio.zhiyue.android.view.activity.qr.QrScanActivity;
import com.dormevio.zhiyue.android.view.activity.search.SearchActivity;
import com.dormevio.zhiyue.android.view.activity.setting.SettingActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageCenterActivity;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;

/**
 * The menu's routes. A route that needs a logged-in user sends an anonymous one to the login
 * screen first, with its own request code; the lists go through the reloader.
 */
public class MenuAction implements IMenuAction {
	final Activity activity;
	final Reloader reloader;
	final ZhiyueApplication application;
	/**
	 * Login request codes, one per route, supplied by the owning menu; forVipCenter also serves
	 * gotoLogin.
	 */
	final int loginForChatting, loginForTougao, loginForPublish, forVipCenter, loginForGotoClip, vipLoginForGotoClip, loginForOrder;

	public MenuAction(Activity activity, Reloader reloader, int loginForChatting, int loginForTougao, int loginForPublish,
			int forVipCenter, int loginForGotoClip, int vipLoginForGotoClip, int loginForOrder) {
		this.activity = activity;
		this.reloader = reloader;
		// Requires the application to be a ZhiyueApplication.
		this.application = (ZhiyueApplication) activity.getApplication();
		this.loginForChatting = loginForChatting;
		this.loginForTougao = loginForTougao;
		this.loginForPublish = loginForPublish;
		this.forVipCenter = forVipCenter;
		this.loginForGotoClip = loginForGotoClip;
		this.vipLoginForGotoClip = vipLoginForGotoClip;
		this.loginForOrder = loginForOrder;
	}

	/** True when the user is logged in; else the login screen opens with the request code. */
	protected boolean checkLogin(int requestCode) {
		// Only an anonymous user is stopped; any other user passes straight through.
		if (!application.getZhiyueModel().isUserAnonymous())
			return true;
		Notice.notice(activity, R.string.ask_login);
		VipLoginActivity.startForResult(activity, requestCode);
		return false;
	}

	/**
	 * Builds the spec of a main list. The title is the clip's name. FEED takes the feed show type
	 * and every other data type takes the default one. The list is always marked as main.
	 */
	private MainMeta meta(IReLoadableMainActivity.DataType dataType, ClipMeta clip, String clipId, boolean remote, boolean privated) {
		MainMeta meta = new MainMeta();
		meta.setTitle(clip.getName());
		meta.setDataType(dataType);
		meta.setShowType(dataType == IReLoadableMainActivity.DataType.FEED ? application.feedShowType() : application.getDefaultShowType());
		meta.setClipId(clipId);
		meta.setSub(clip.getSub());
		meta.setMain(true);
		meta.setPrivated(privated);
		meta.setRemote(remote);
		return meta;
	}

	/** A clip's list; the menus send every other column here too, so those go by their type. */
	@Override
	public void gotoClip(ClipMeta clip, boolean remote) {
		// A null column type matches none of the branches and falls to the last one, opening a
		// public clip list.
		ClipMeta.ColumnType type = clip.getColumnType();
		if (type == ClipMeta.ColumnType.usercenter) {
			// The member center uses forVipCenter as its login code, 804 from the grid menu.
			if (checkLogin(forVipCenter))
				gotoShowVipInfo(null);
		} else if (type == ClipMeta.ColumnType.publish) {
			gotoPublish();
		} else if (type == ClipMeta.ColumnType.article) {
			gotoUserFeed(clip, remote);
		} else if (type == ClipMeta.ColumnType.plugin) {
			gotoPlugin(clip.getUrl(), clip.getId(), clip.getName());
		} else if (type == ClipMeta.ColumnType.qr) {
			gotoQrScan(clip.getUrl(), clip.getId(), clip.getName());
		} else if (type == ClipMeta.ColumnType.search) {
			gotoSearch();
		} else if (type == ClipMeta.ColumnType.setting) {
			gotoSetting();
		} else {
			// Only private clips need a login; public clips and any type not listed above reload
			// at once.
			boolean privated = type == ClipMeta.ColumnType.privated;
			// Member-system apps log in with a different code. With the grid menu's codes, that is
			// 806 in a member-system app and 805 otherwise.
			if (!privated || checkLogin(application.isVipSystem() ? vipLoginForGotoClip : loginForGotoClip))
				reloader.reload(meta(IReLoadableMainActivity.DataType.CLIP, clip, clip.getId(), remote, privated));
		}
	}

	@Override
	public void gotoUserFeed(ClipMeta clip, boolean remote) {
		// A feed has no clip id and is never private, so it opens without a login.
		reloader.reload(meta(IReLoadableMainActivity.DataType.FEED, clip, null, remote, false));
	}

	@Override
	public void gotoMyLike(ClipMeta clip, boolean remote) {
		// Liked items belong to a user, so the list is marked private and gated by the same code
		// as a private clip.
		if (checkLogin(loginForGotoClip))
			reloader.reload(meta(IReLoadableMainActivity.DataType.MYLIKE_FEED, clip, null, remote, true));
	}

	@Override
	public void gotoContriblist(ClipMeta clip, boolean remote) {
		// Opens the community list of this clip's contributions directly, with no reloader and no
		// login check.
		CommunityActivityFactory.start(activity, clip.getName(), false, true, true, clip.getId(), ContribProvider.ContribType.CONTRIB_BY_CLIP, remote);
	}

	@Override
	public void gotoChatting(String taskId) {
		if (checkLogin(loginForChatting))
			ChattingTaskListActivity.start(activity, activity.getString(R.string.menu_chatting), taskId);
	}

	@Override
	public void gotoTougao() {
		if (checkLogin(loginForTougao)) {
			try {
				// The new draft is stamped with the current time and has no content. A
				// JsonFormaterException from building or starting it shows action_fail instead.
				PublishActivityFactory.startTougaoDraftToClip(activity, new TougaoDraft(System.currentTimeMillis(), null, null, null, null), null);
			} catch (JsonFormaterException e) {
				Notice.notice(activity, R.string.action_fail);
			}
		}
	}

	@Override
	public void gotoPublish() {
		// A fresh draft stamped with the current time in milliseconds; the login check happens in
		// the overload.
		gotoPublish(new PostDraft(System.currentTimeMillis(), null, null, null, null, null));
	}

	/** The editor on a new draft: a community post, or an article for a clip. */
	public void gotoPublish(Draft draft) {
		// The login check runs before the editor opens for any draft, including drafts passed in
		// by other callers.
		if (checkLogin(loginForPublish))
			PostNewActivityBaseFactory.startActitity(activity, application, draft);
	}

	@Override
	public void gotoPublishOrder() {
		if (checkLogin(loginForOrder))
			OrderPublishActivity.start(activity);
	}

	/** A store clip: the shop of its item. */
	@Override
	public void gotoSp(String itemId, String name) {
		activity.startActivity(OrderPreviewActivityFactory.buildIntent(activity, name, itemId, "1"));
	}

	/** A plugin is a web page, shown by the browser. */
	@Override
	public void gotoPlugin(String url, String id, String name) {
		// A blank url shows a notice instead. Otherwise ACTION_VIEW lets the system pick the app
		// that opens the URL.
		if (StringUtils.isBlank(url))
			Notice.notice(activity, R.string.menu_no_url);
		else
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** The camera scanner is a device: QrScanActivity stands in for it. */
	@Override
	public void gotoQrScan(String url, String id, String name) {
		activity.startActivity(new Intent(activity, QrScanActivity.class).putExtra(Intent.EXTRA_TITLE, name));
	}

	@Override
	public void gotoSearch() {
		activity.startActivity(new Intent(activity, SearchActivity.class));
	}

	@Override
	public void gotoSetting() {
		activity.startActivity(new Intent(activity, SettingActivity.class));
	}

	@Override
	public void gotoLogin() {
		// Opens login with the member center code, the same code the usercenter entry uses.
		VipLoginActivity.startForResult(activity, forVipCenter);
	}

	/** noticeType: a member notice, which opens the member's messages. */
	@Override
	public void gotoShowVipInfo(String noticeType) {
		// Any non-null notice type, whatever its value, opens the message center.
		if (noticeType != null)
			VipMessageCenterActivity.start(activity);
		else
			VipCenterActivity.start(activity);
	}
}
