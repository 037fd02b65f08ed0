/*
 * Robolectric tests drive the news app's main clip list through its tag tabs, paging, pull and
 * menu refresh, and its headline pager, reading the results back from the screen. The static
 * helpers find the pull-to-refresh list, count cards without the list's header and footer rows,
 * scroll to the end so another page loads, and replay a drag gesture. tabs() renders the tag row
 * as one string, so a single assertion checks both the labels and which tab is selected. The tests
 * edit the shared fake server between steps, so the order of steps matters.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.fasterxml.jackson.databind.JsonNode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J7: the main list of a clip under its tag tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainListTest extends TestSupport {

	static PullToRefreshListView list(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.main_list);
	}

	static int cards(Activity a) {
		// With header views the ListView returns a HeaderViewListAdapter, so unwrapping it counts
		// only the cards and leaves out header and footer rows.
		return ((HeaderViewListAdapter) list(a).getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	/** Flings the list to its last card, where it stops. */
	static void scrollToEnd(Activity a) throws Exception {
		// Selecting a position equal to the card count moves past the last card. The idle scroll
		// state (0) is then reported by hand, as a finished fling would report it.
		list(a).getRefreshableView().setSelection(cards(a));
		idle(200);
		list(a).onScrollStateChanged(list(a).getRefreshableView(), 0);
		idle(800);
	}

	/** Pulls the list down from its top and lets go. */
	static void pull(Activity a) throws Exception {
		// For y from 20 to 400 in steps of 20 this sends 20 events at x=100: a DOWN at 20, 18
		// MOVEs and an UP at 400, which is a 380-pixel drag downward.
		for (int y = 20; y <= 400; y += 20)
			list(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 20 ? MotionEvent.ACTION_DOWN : y == 400 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y, 0));
		idle(800);
	}

	@Test
	public void clipListLoadsPagesRefreshesAndFiltersByTag() throws Exception {
		Activity news = openApp("news");
		View screen = news.getWindow().getDecorView();
		ViewGroup tabs = (ViewGroup) news.findViewById(R.id.sub_column_tags);
		// A trailing * marks the selected tab, so 首页 is selected when the app opens.
		assertEquals("首页* 国内 国际", tabs(tabs));
		tap(screen, "国际");
		idle(600);
		assertEquals("首页 国内 国际*", tabs(tabs));
		assertTrue(texts(news).endsWith("国际 | 国际空间站完成新一轮补给 | 海外电影节公布入围名单"));
		tap(screen, "首页");
		idle(600);
		assertEquals("首页* 国内 国际", tabs(tabs));
		assertTrue(texts(news).contains("国际 | 城市地铁新线路今日开通"));
		// The sports clip is taken out of the server's clip list, so the next tap on 体育 can only
		// report the missing clip. It is then put back at the same index.
		JsonNode sports = server.list("clips").remove(1);
		tap(screen, "体育");
		idle(600);
		assertEquals("no clip c_news_sports", ShadowToast.getTextOfLatestToast());
		server.list("clips").insert(1, sports);
		tap(screen, "体育");
		idle(600);
		// The sports clip has no tag tabs, so the row renders as an empty string.
		assertEquals("", tabs(tabs));
		// The first page holds 10 cards and one more scroll adds 2. A further scroll keeps the
		// count at 12, so the list loads nothing once the clip is used up.
		assertEquals(10, cards(news));
		scrollToEnd(news);
		assertEquals(12, cards(news));
		scrollToEnd(news);
		assertEquals(12, cards(news));
		// The title is changed only on the server. Switching away and back still shows the old
		// title, and only the pull brings in the new one.
		server.find("articles", "id", "a5").put("title", "体育快讯 改版");
		tap(screen, "头条");
		idle(600);
		tap(screen, "体育");
		idle(600);
		assertTrue(texts(news).contains("体育 | 操作 | 体育快讯 第1期"));
		pull(news);
		assertTrue(texts(news).contains("体育 | 操作 | 体育快讯 改版"));
		assertTrue(((TextView) list(news).findViewById(com.handmark.pulltorefresh.library.R.id.pull_to_refresh_sub_text)).getText().toString()
				.startsWith("最后更新："));
		server.find("articles", "id", "a5").put("title", "体育快讯 再改");
		tap(screen, "操作");
		// The 刷新 item in the 操作 dialog reloads the list just as a pull does.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "刷新");
		idle(800);
		assertTrue(texts(news).contains("体育 | 操作 | 体育快讯 再改"));
	}

	@Test
	public void aClipsHeadLinesPageAboveItsCardsAndATapOpensTheArticle() throws Exception {
		Activity news = openApp("news");
		ViewPager pager = (ViewPager) news.findViewById(R.id.headline_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) news.findViewById(R.id.headline_nav)).getChildCount());
		pager.getChildAt(0).performClick();
		assertTrue(texts(open(next(news))).contains("新线路全长32公里"));
		tap(news.getWindow().getDecorView(), "体育");
		idle(600);
		// The sports clip shows no headline pager, so the view is not found at all.
		assertNull(news.findViewById(R.id.headline_pager));
	}

	/**
	 * Returns the name label inside the i-th tab view of the tag row.
	 */
	static TextView tab(ViewGroup tabs, int i) {
		return (TextView) tabs.getChildAt(i).findViewById(R.id.sub_column_name);
	}

	/** The tabs; * marks the selected one (disabled, its border shown), ? a half-selected one. */
	static String tabs(ViewGroup tabs) {
		// A tab that is both disabled and showing its border gets *, one with only one of the two
		// gets ?, and one with neither gets no mark. The leading space added before the first
		// label is trimmed away, as in "首页* 国内 国际".
		String shown = "";
		for (int i = 0; i < tabs.getChildCount(); i++) {
			boolean off = !tab(tabs, i).isEnabled(), border = tabs.getChildAt(i).findViewById(R.id.sub_column_border).getVisibility() == View.VISIBLE;
			shown += " " + tab(tabs, i).getText() + (off && border ? "*" : off || border ? "?" : "");
		}
		return shown.trim();
	}
}
