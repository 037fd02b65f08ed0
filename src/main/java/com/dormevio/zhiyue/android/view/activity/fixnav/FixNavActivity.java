/*
 * Builds a bottom tab bar from the app's fixed clips, adds a more tab when the app has more clips,
 * and then clicks the first tab. The tabs act through a MenuAction whose chat and member actions
 * are overridden to show a controller page inside fix_nav_content instead of opening a screen.
 * show(null, ...) hides that content, so the list beneath it shows. The chat, member and more
 * controllers are each created on first use. The result, save, finish and destroy calls go only to
 * the controllers already created.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingTaskListActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingTaskListActivityController;
import com.dormevio.zhiyue.android.view.activity.fixnav.more.MoreActivityController;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivityController;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.navigation.adapter.AbstractMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.utils.listener.item.ViewItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The main frame with bottom tabs: the app's fixed clips, and "more" when it has more clips. A
 * list clip's tab shows its list; the chat, member and more tabs show their controllers over it;
 * any other tab opens its screen.
 */
public class FixNavActivity extends MainFrameActivity {
	/**
	 * The MenuAction gets the request codes REQUEST_BASE + 1 to + 7; the chat and member
	 * controllers each get their own starting code.
	 */
	static final int REQUEST_BASE = 700, CHAT_REQUEST_START = 300, VIP_REQUEST_START = 200;

	final List<View> tabs = new ArrayList<View>();
	ChattingTaskListActivityController chat;
	VipCenterActivityController vip;
	MoreActivityController more;
	/**
	 * The controller whose page is visible, or null while the list shows; onResume resumes it.
	 */
	ActivityController shown;
	/**
	 * The tab that was selected when reload ran; the member page's logout callback selects it
	 * again.
	 */
	View listTab;
	MenuAction tabAction;
	/**
	 * The bundle from onCreate, handed to each controller when show first creates it.
	 */
	Bundle savedState;

	@Override
	protected int getLayoutId() {
		return R.layout.fix_nav;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Kept because the controllers are created on their first show, which can come long after
		// onCreate.
		savedState = savedInstanceState;
		super.onCreate(savedInstanceState);
		buildTabs();
	}

	private void buildTabs() {
		final ZhiyueModel zhiyueModel = application.getZhiyueModel();
		ClipMetaList clips = zhiyueModel.getAppClips();
		// With no clips the list is empty, so no fixed tabs are built.
		final List<ClipMeta> fixClips = clips == null ? new ArrayList<ClipMeta>(0) : clips.getFixClip();
		tabAction = new MenuAction(this, new Reloader(this), REQUEST_BASE + 1, REQUEST_BASE + 2, REQUEST_BASE + 3,
				REQUEST_BASE + 4, REQUEST_BASE + 5, REQUEST_BASE + 6, REQUEST_BASE + 7) {
			@Override
			public void gotoChatting(String taskId) {
				// showChat runs only when checkLogin, given REQUEST_BASE + 1, returns true.
				if (checkLogin(REQUEST_BASE + 1))
					showChat(taskId);
			}

			@Override
			public void gotoShowVipInfo(String noticeType) {
				// A non-null notice type marks the member page as opened from a notice and is
				// passed on with it.
				showVip(new VipCenterActivity.Meta(noticeType != null, noticeType));
			}
		};
		final AbstractMenuAdapter adapter = new AbstractMenuAdapter(this, fixClips, tabAction) {
			@Override
			protected int getItemLayout() {
				return R.layout.fix_nav_tab;
			}
		};
		ViewGroup bar = (ViewGroup) findViewById(R.id.fix_nav_tabs);
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab = adapter.getView(i, null, bar);
			// The column type tag lets select(ColumnType) find this tab when a page is shown from
			// a notice rather than a tap.
			tab.setTag(fixClips.get(i).getColumnType());
			final ViewItemListener listener = new ViewItemListener(tabAction, adapter, i, this, zhiyueModel.getAppCountsManager(), zhiyueModel);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped tab is marked first; for chat and member the overridden actions
					// then select a tab again by column type.
					select(v);
					listener.onClick(v);
				}
			});
			addTab(bar, tab);
		}
		if (clips != null && !clips.getMoreClip().isEmpty()) {
			View tab = getLayoutInflater().inflate(R.layout.fix_nav_tab, bar, false);
			((TextView) tab.findViewById(R.id.text)).setText(R.string.fix_nav_more);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(v);
					showMore();
				}
			});
			addTab(bar, tab);
		}
		// Clicking the first tab runs its listener as a tap would, so the first tab's page opens
		// at start.
		if (!tabs.isEmpty())
			tabs.get(0).performClick();
	}

	@Override
	protected IMenuAction getNoticeAction() {
		return tabAction;
	}

	private void addTab(ViewGroup bar, View tab) {
		bar.addView(tab);
		tabs.add(tab);
	}

	private void select(View tab) {
		// At most one tab ends up selected; passing null or a view that is not in tabs clears
		// every tab.
		for (View t : tabs)
			t.setSelected(t == tab);
	}

	/** Marks the tab of a column type, when the app has one. */
	private void select(ClipMeta.ColumnType type) {
		for (View t : tabs) {
			// Tags are compared by identity, which holds for enum constants; the more tab has no
			// tag and never matches.
			if (t.getTag() == type)
				select(t);
		}
	}

	@Override
	public void reload(MainMeta newMeta) {
		// The selected tab is remembered before the pages are hidden, for the logout path of
		// showVip.
		for (View t : tabs)
			if (t.isSelected())
				listTab = t;
		show(null, null);
		super.reload(newMeta);
	}

	void showChat(String taskId) {
		// The chat page is built once and reused on later shows.
		if (chat == null)
			chat = new ChattingTaskListActivityController(this, inflate(R.layout.chatting_task_list), CHAT_REQUEST_START);
		select(ClipMeta.ColumnType.chatting);
		show(chat, new ChattingTaskListActivity.Meta(getString(R.string.menu_chatting), taskId));
	}

	/** After a logout the member page is dropped (the next login builds it anew) and the list shows with its tab. */
	void showVip(VipCenterActivity.Meta meta) {
		if (vip == null) {
			vip = new VipCenterActivityController(this, inflate(R.layout.vip_center), VIP_REQUEST_START);
			vip.setLogoutSuccessCallback(new VipCenterActivityController.LogoutSuccessCallback() {
				@Override
				public void onSuccess() {
					((ViewGroup) findViewById(R.id.fix_nav_content)).removeView(vip.getRootView());
					// Besides removing the page from the content, it is destroyed and vip is set
					// to null, so the next showVip builds a new one.
					vip.onDestroy();
					vip = null;
					// The tab remembered at the last reload is selected again; if no reload has
					// run, listTab is null and no tab stays selected.
					select(listTab);
					show(null, null);
				}
			});
		}
		select(ClipMeta.ColumnType.usercenter);
		show(vip, meta);
	}

	void showMore() {
		if (more == null)
			more = new MoreActivityController(this, inflate(R.layout.fix_nav_more));
		show(more, null);
	}

	private ViewGroup inflate(int layout) {
		ViewGroup content = (ViewGroup) findViewById(R.id.fix_nav_content);
		// Each page is a fix_nav_page wrapper with the given layout inflated into it; it is added
		// to the content and returned as the controller's root.
		ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.fix_nav_page, content, false);
		getLayoutInflater().inflate(layout, root, true);
		content.addView(root);
		return root;
	}

	/** Shows a controller's page over the list (null: the list), creating it on first show. */
	private void show(ActivityController controller, Object inputInfo) {
		// If the controller's checkin fails, the user is sent to login and nothing on screen
		// changes.
		if (controller != null && !controller.checkin()) {
			menuController.getMenuAction().gotoLogin();
			return;
		}
		ViewGroup content = (ViewGroup) findViewById(R.id.fix_nav_content);
		// Every page is hidden first, so at most the page shown below is visible.
		for (int i = 0; i < content.getChildCount(); i++)
			content.getChildAt(i).setVisibility(View.GONE);
		// With no controller the whole content is hidden, which uncovers the list.
		content.setVisibility(controller == null ? View.GONE : View.VISIBLE);
		shown = controller;
		if (controller == null)
			return;
		controller.getRootView().setVisibility(View.VISIBLE);
		boolean createFromEmpty = !controller.isCreated();
		// If a first-time onCreate returns false, a notice shows and onResume is skipped, though
		// the page is left visible.
		if (createFromEmpty && !controller.onCreate(savedState, inputInfo)) {
			notice(R.string.fix_nav_page_failed);
			return;
		}
		// The second argument is true only when the controller was created before this show.
		controller.onResume(inputInfo, !createFromEmpty);
	}

	private ActivityController[] controllers() {
		return new ActivityController[] { chat, vip, more };
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a page that was created is resumed here, and it gets no input.
		if (shown != null && shown.isCreated())
			shown.onResume(null, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the login that the member tab asked for
		if (requestCode == REQUEST_BASE + 4 && resultCode == VipLoginActivity.LOGIN_OK)
			showVip(new VipCenterActivity.Meta(false, null));
		// Results go to every created controller, not only the one shown.
		for (ActivityController c : controllers()) {
			if (c != null && c.isCreated())
				c.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each created controller writes into the same bundle, which comes back through savedState
		// when the activity is recreated.
		for (ActivityController c : controllers()) {
			if (c != null && c.isCreated())
				c.onSaveInstanceState(outState);
		}
	}

	@Override
	public void finish() {
		// The created controllers finish before the activity itself does.
		for (ActivityController c : controllers()) {
			if (c != null && c.isCreated())
				c.finish();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The controllers are destroyed before super.onDestroy runs.
		for (ActivityController c : controllers()) {
			if (c != null && c.isCreated())
				c.onDestroy();
		}
		super.onDestroy();
	}
}
