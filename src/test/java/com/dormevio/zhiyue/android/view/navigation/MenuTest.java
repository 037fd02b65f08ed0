/*
 * Each test opens a sub app, taps one of its menu entries and checks where the tap leads: either
 * the activity it starts, or, when no activity starts, the text that the same screen then shows.
 * menu finds the menu's adapter in the view tree, and row uses that adapter to build and click a
 * clip's row. Robolectric's shadow activity then gives the started activity.
 */
package com.dormevio.zhiyue.android.view.navigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.view.navigation.adapter.AbstractMenuAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6: a menu row routes a tap by its clip's column type. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends TestSupport {

	/**
	 * Searches depth first, checking the view itself before its children in index order, and
	 * returns the first ListView whose adapter is an AbstractMenuAdapter, or null if there is
	 * none; a view that is not a ViewGroup ends the loop at once.
	 */
	static AbstractMenuAdapter menu(View v) {
		if (v instanceof ListView && ((ListView) v).getAdapter() instanceof AbstractMenuAdapter)
			return (AbstractMenuAdapter) ((ListView) v).getAdapter();
		AbstractMenuAdapter found = null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found = menu(((ViewGroup) v).getChildAt(i));
		return found;
	}

	/** Taps the clip's row as the menu's adapter makes it; the screen opened, if any. */
	static String row(Activity a, String clip) throws Exception {
		AbstractMenuAdapter menu = menu(a.getWindow().getDecorView());
		// Every row whose clip has this name is clicked, not only the first; if no name matches,
		// nothing is clicked.
		for (int i = 0; i < menu.getCount(); i++)
			if (menu.getClipMeta(i).getName().equals(clip))
				menu.getView(i, null, null).performClick();
		idle(600);
		Intent next = shadowOf(a).getNextStartedActivity();
		// getNextStartedActivity takes the intent off Robolectric's queue, so a null here means no
		// activity was started by this tap; the greedy pattern keeps what follows the last dot,
		// turning ".ui.VipLoginActivity" into "VipLoginActivity".
		return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	@Test
	public void sideMenuRowsOpenTheirColumns() throws Exception {
		Activity news = openApp("news");
		// Before login the likes row starts the VIP login screen; after the login below, the same
		// row opens its list in place.
		assertEquals("VipLoginActivity", row(news, "我的喜欢"));
		app().getZhiyueModel().login("xiaoming", "123456");
		// Null means the row opened no new activity, so the clip's list is checked in the same
		// screen's texts.
		assertNull(row(news, "体育"));
		assertTrue(texts(news).contains("体育 | 操作 | 体育快讯 第1期"));
		assertNull(row(news, "我的订阅"));
		assertTrue(texts(news).contains("我的订阅 | 操作 | 城市地铁新线路今日开通"));
		assertNull(row(news, "我的喜欢"));
		assertTrue(texts(news).endsWith("我的喜欢 | 操作 | 推荐一家好吃的面馆 | 海外电影节公布入围名单"));
		assertEquals("ContribListActivity", row(news, "社区"));
		assertEquals("ChattingTaskListActivity", row(news, "聊天"));
		assertEquals("PostNewActivity", row(news, "我要投稿"));
		assertEquals("OrderPublishActivity", row(news, "订餐"));
		assertEquals("OrderPlacePreviewActivity", row(news, "面馆"));
	}

	@Test
	public void cubeMenuOpensAClipOnItsOwnListScreen() throws Exception {
		Activity grid = openApp("grid");
		// The grid screen shows its cells instead of a side list; a tapped cell starts a separate
		// list activity.
		assertTrue(texts(grid).endsWith("生活宫格 | 美食 | 出行 | 论坛"));
		tap(grid.getWindow().getDecorView(), "出行");
		Activity list = open(next(grid));
		assertTrue(list.getClass() + texts(list), texts(list).endsWith("出行 | 操作 | 高铁新时刻表出炉"));
	}
}
