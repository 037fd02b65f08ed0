/*
 * Robolectric tests cover the member centre, profile editing, follows, the message centre, the
 * more tab and the rows that PersonalAdapter builds. Most tests enter an app as a given user and
 * then tap through screens or dialogs. They check both the visible text and the fake server's user
 * and message records, which the tests also change directly. Small helpers tap by id, read the
 * class name of the next started activity, pick an item in the latest dialog, and unwrap a
 * LoadMoreListView to its inner ListView. user(id, fields) joins the JSON text of the chosen
 * fields, so string values keep their quotes when compared.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.personal.*;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.vip.PersonalAdapter.Type;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J19 to J23 (member centre, profile, follows, message centre, more) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class VipTest extends TestSupport {

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String screen(Activity a) throws Exception {
		// The greedy pattern removes everything up to the last dot, so ".vip.VipLoginActivity"
		// becomes "VipLoginActivity".
		return next(a).getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	static void pick(int item) {
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// A LoadMoreListView wraps the real ListView, which is returned so that rows and the
		// adapter can be read. Any other view is cast to ListView as it is.
		return v instanceof LoadMoreListView ? ((LoadMoreListView) v).getRefreshableView() : (ListView) v;
	}

	ObjectNode user(String id) {
		return server.find("users", "id", id);
	}

	/**
	 * Each field's JSON text is followed by a space and the end is trimmed, giving for example
	 * "\"爱做甜品\" \"13800000002\" \"654321\"".
	 */
	String user(String id, String... fields) {
		String s = "";
		for (String f : fields)
			s += user(id).path(f) + " ";
		return s.trim();
	}

	@Test
	public void memberTabShowsTheUserAndEachEntryDoesItsPart() throws Exception {
		enter("city", "xiaohong");
		// u3 is blocked beforehand so that the black list has one entry to remove later.
		user("u2").withArray("blocks").add("u3");
		Activity nav = tab(ClipMeta.ColumnType.usercenter);
		assertTrue(texts(nav).contains("退出登录 | 小红 | 点击输入简介 | 消息中心"));
		// entries and titles are paired by index: each tap must open a screen containing the title
		// at the same position.
		int[] entries = { R.id.user_avatar_frame, R.id.messages, R.id.mycomments, R.id.myContribs, R.id.mylikes, R.id.createdOrders, R.id.receivedOrders,
				R.id.placedOrders, R.id.likedShops };
		String[] titles = { "用户资料", "消息中心", "我的评论", "我的帖子", "我的喜欢", "订单分类", "收到的订单", "我的订单", "收藏的店铺" };
		for (int i = 0; i < entries.length; i++) {
			click(nav, entries[i]);
			assertTrue(titles[i], texts(open(next(nav))).contains(titles[i]));
		}
		click(nav, R.id.password_root);
		// This tap on the password row starts no activity. The row is tapped again below, after
		// the phone has been set, and then opens its dialog.
		assertNull(shadowOf(nav).getNextStartedActivity());
		click(nav, R.id.user_desc);
		answer(nav, d -> { type(d, R.id.text, "爱做甜品"); click(d, R.id.btn_header_right_0); });
		click(nav, R.id.phone_root);
		answer(nav, d -> { type(d, R.id.text, "13800000002"); click(d, R.id.btn_header_right_0); });
		click(nav, R.id.password_root);
		answer(nav, d -> { type(d, R.id.old_password, "123456"); type(d, R.id.text, "654321"); click(d, R.id.btn_header_right_0); });
		assertTrue(texts(nav).contains("小红 | 爱做甜品") && texts(nav).contains("13800000002 | 修改密码"));
		assertEquals("\"爱做甜品\" \"13800000002\" \"654321\"", user("u2", "desc", "phone", "password"));
		click(nav, R.id.my_black_list);
		Activity blocks = open(next(nav));
		shadowOf(list(blocks, R.id.list)).performItemClick(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Unblocking empties both the user's blocks on the server and the list on screen.
		assertTrue(await(() -> user("u2", "blocks").equals("[]") && list(blocks, R.id.list).getAdapter().isEmpty()));
		ListView sns = list(nav, R.id.profile_info_sns_list);
		sns.getAdapter().getView(0, null, sns).performClick();
		answer(nav, d -> list(d, R.id.dt).getAdapter().getView(0, null, null).performClick());
		// Picking the first item in the binding dialog marks the first social account row as
		// bound.
		assertTrue(await(() -> rows(sns).get(0).equals("新浪微博 | 已绑定")));
	}

	@Test
	public void logoutFromTheMemberTabKeepsTheMainScreenAndTheTabsLoginShowsTheCentre() throws Exception {
		enter("city", "xiaoming");
		Activity nav = tab(ClipMeta.ColumnType.usercenter);
		click(nav, R.id.btn_logout);
		assertTrue(await(() -> app().getZhiyueModel().isUserAnonymous()));
		idle(300);
		// Logging out leaves the main screen open, hides the user's name and selects the first
		// tab.
		assertFalse(nav.isFinishing());
		assertFalse(texts(nav).contains("小明"));
		assertTrue(((ViewGroup) nav.findViewById(R.id.fix_nav_tabs)).getChildAt(0).isSelected());
		tapTab(nav, ClipMeta.ColumnType.usercenter);
		answer(nav, login -> { type(login, R.id.login_account, "xiaohong"); type(login, R.id.login_password, "123456"); click(login, R.id.btn_login); });
		assertTrue(texts(nav).contains("退出登录 | 小红"));
	}

	@Test
	public void anAnonymousUserIsSentToLoginAndALeavingUserClosesTheCentre() throws Exception {
		enter("city", null);
		Activity nav = tab(ClipMeta.ColumnType.usercenter);
		// For an anonymous user the member tab starts the login screen, and the centre opened
		// directly finishes at once.
		assertEquals("VipLoginActivity", screen(nav));
		assertTrue(open(new Intent(app(), VipCenterActivity.class)).isFinishing());
		enter("city", "xiaoming");
		ActivityController<VipCenterActivity> c = Robolectric.buildActivity(VipCenterActivity.class).setup();
		VipCenterActivityController vip = c.get().controller;
		// Once logged in, checkin() succeeds. A resume with a meta of type system_comment_reply
		// then starts the message centre.
		assertTrue(vip.checkin() && vip.isCreated());
		vip.onResume(new VipCenterActivity.Meta(true, "system_comment_reply"), false);
		assertEquals("VipMessageCenterActivity", screen(c.get()));
		app().getZhiyueModel().logout();
		assertFalse(vip.checkin());
		// After logout checkin() fails, and the next resume finishes the centre.
		vip.onResume(null, false);
		assertTrue(c.get().isFinishing());
	}

	/**
	 * Builds a camera-style result with a square bitmap of the given side under the "data" extra.
	 */
	static Intent picture(int size) {
		Bundle data = new Bundle();
		data.putParcelable("data", Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888));
		return new Intent().putExtras(data);
	}

	@Test
	public void profileTakesANewAvatarAndANameButNoBlankName() throws Exception {
		enter("city", "xiaohong");
		Activity info = open(new Intent(app(), VipInfoActivityV2.class));
		click(info, R.id.useravatar_edit);
		pick(0);
		shadowOf(info).receiveResult(next(info), Activity.RESULT_OK, picture(40));
		// Two results come back in turn, the first 40 pixels wide and the second 120. The avatar
		// then shows a width of 120, so the second result is the one uploaded and displayed.
		shadowOf(info).receiveResult(next(info), Activity.RESULT_OK, picture(120));
		assertTrue(await(() -> "上传图片成功".equals(toast())));
		assertTrue(server.state.path("files").has(user("u2").path("avatar").asText()));
		assertEquals(120, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.profile_info_avatar)).getDrawable()).getBitmap().getWidth());
		click(info, R.id.username_edit);
		answer(info, r -> {
			// A name of a single space is rejected with a toast and the dialog stays open for the
			// valid name that follows.
			type(r, R.id.text, " ");
			click(r, R.id.btn_header_right_0);
			assertEquals("字符不能为空", toast());
			type(r, R.id.text, "小红红");
			click(r, R.id.btn_header_right_0);
		});
		assertTrue(texts(info).contains("昵称 | 小红红"));
		assertEquals("\"小红红\"", user("u2", "name"));
	}

	@Test
	public void followsAreFollowedUnfollowedAndKeptOverARestart() throws Exception {
		enter("news", "laowang");
		Intent intent = new Intent(app(), VipInfoFollowsActivity.class).putExtra("userId", "u1").putExtra("TITLE", "小明的关注");
		// Building through a controller lets the test save the instance state further down.
		ActivityController<VipInfoFollowsActivity> c = Robolectric.buildActivity(VipInfoFollowsActivity.class, intent).setup();
		ListView list = list(c.get(), R.id.msg_list);
		assertTrue(await(() -> list.getAdapter() != null));
		assertEquals("[头条 | 关注, 体育 | 关注]", rows(list).toString());
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.follow).performClick();
		assertTrue(await(() -> row.findViewById(R.id.unfollow).getVisibility() == View.VISIBLE));
		// The logged-in user laowang is u3, and following the first row adds c_news_top to u3's
		// follows.
		assertEquals("[\"c_news_top\"]", user("u3", "follows"));
		row.findViewById(R.id.unfollow).performClick();
		assertTrue(await(() -> row.findViewById(R.id.follow).getVisibility() == View.VISIBLE));
		assertEquals("[]", user("u3", "follows"));
		Bundle state = new Bundle();
		c.saveInstanceState(state);
		Activity again;
		synchronized (server) { // a result comes back before the list has loaded
			// The recreated screen gets an intent with no userId or TITLE. Its title and list can
			// only come from the saved state, and the title still shows 小明的关注.
			again = Robolectric.buildActivity(VipInfoFollowsActivity.class, new Intent(app(), VipInfoFollowsActivity.class)).setup(state).get();
			shadowOf(again).callOnActivityResult(1, Activity.RESULT_OK, null);
		}
		assertTrue(await(() -> texts(again).contains("小明的关注 | 头条 | 关注 | 体育")));
	}

	void message(String text, long time) {
		// Each message uses its text as its id and has type 0.
		server.list("messages").addObject().put("id", text).put("type", 0).put("text", text).put("createTime", time);
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void messageListsPageRefreshSwitchWithoutReloadingAndOpenTheArticle() throws Exception {
		enter("news", "xiaoming");
		// Ten notices with times one millisecond apart, so 通知9 is the newest and is listed first.
		for (int i = 0; i < 10; i++)
			message("通知" + i, 1735600000000L + i);
		VipMessageCenterActivity a = open(new Intent(app(), VipMessageCenterActivity.class));
		ListView all = list(a, R.id.message_all), comments = list(a, R.id.message_comment);
		assertTrue(texts(a).contains("评论 | 老王： | "));
		// After a header and eight newer notices, row 10 is 通知2 and row 11 is the load-more row.
		// Loading more gives 15 rows with 没有更多了 at row 13.
		assertTrue(rows(all).get(10).startsWith("通知2") && rows(all).get(11).equals("点击加载更多"));
		all.getAdapter().getView(11, null, all).performClick();
		assertTrue(await(() -> rows(all).size() == 15 && rows(all).get(13).equals("没有更多了")));
		message("新通知", System.currentTimeMillis());
		// a pull, as the pull-to-refresh library reports it once released
		Field pull = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		// The listener field is private, so it is read by reflection.
		pull.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) pull.get(a.findViewById(R.id.message_all))).onRefresh(null);
		assertTrue(await(() -> rows(all).get(1).startsWith("新通知")));
		click(a, R.id.tab_comment);
		assertTrue(await(() -> rows(comments).get(1).startsWith("老王：")));
		// This message is added after the refresh. Switching back to the all tab must not reload,
		// so row 1 still shows 新通知.
		message("再一条", System.currentTimeMillis());
		click(a, R.id.tab_all);
		idle(500);
		assertTrue(rows(all).get(1).startsWith("新通知"));
		// setType("9") is refused and hides the all list, while "3" is accepted.
		assertFalse(a.controller.setType("9"));
		assertEquals(View.GONE, a.findViewById(R.id.message_all).getVisibility());
		assertTrue(a.controller.setType("3"));
		comments.getAdapter().getView(1, null, comments).performClick();
		// The second item of the comment row's dialog opens the article the comment belongs to.
		pick(1);
		assertTrue(await(() -> texts(open(next(a))).contains("周末有人一起去爬山吗")));
	}

	/** The row that a PersonalAdapter of the type shows for the item (json), and the screen that a tap opens. */
	static String row(Activity a, Type type, Class<?> item, String json) throws Exception {
		// Builds a PersonalAdapter of the given type over one item parsed from the json, with
		// single quotes turned into double quotes, then taps its first row. It returns the row's
		// text, followed by " > " and the short class name of the started activity when the tap
		// starts one.
		ListView list = new ListView(a);
		list.setAdapter(new PersonalAdapter(new LoadMoreListView(a), new ArrayList<Object>(Arrays.asList(JsonParser.getValueEx(json.replace('\'', '"'), item))),
				a.getLayoutInflater(), a, app().createScopedImageFetcher(), app(), type, null, new AudioPlayMap()));
		list.getAdapter().getView(0, null, list).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		return rows(list).get(0) + (next == null ? "" : " > " + next.getComponent().getShortClassName());
	}

	@Test
	public void personalRowsFollowTheirType() throws Exception {
		enter("news", "xiaoming");
		Activity a = open(new Intent(app(), VipMessageCenterActivity.class));
		// A type code of 5 maps to unknown.
		assertEquals(Type.unknown, PersonalAdapter.getType(5));
		String reply = "{'articleId':'a17','title':'爬山','displayName':'老王','avatar':'u3','text':'好','createTime':1735600000000";
		assertTrue(row(a, Type.reply_comment, CommentMessage.class, reply + "}").matches("老王： \\| .+ \\| 好 \\| 来自：爬山"));
		// With commentType 1 and 5 seconds, the row shows 5" in place of the comment text.
		assertTrue(row(a, Type.reply_comment, CommentMessage.class, reply + ",'commentType':1,'seconds':5}").matches("老王： \\| .+ \\| 5\" \\| 来自：爬山"));
		assertTrue(row(a, Type.my_comment, MyCommentBvo.class, "{'articleId':'a17','articleTitle':'爬山','text':'好','createTime':1735600000}").matches("好 \\| 爬山 \\| 2024.+ > .+ArticleActivity"));
		assertTrue(row(a, Type.article, LikedArticle.class, "{'id':'a17','title':'爬山','hotCount':3}").matches("爬山 \\| .+ \\| 3 > .+ArticleActivity"));
		assertTrue(row(a, Type.message, Message2Me.class, "{'articleId':'a17','articleTitle':'爬山','text':'上头条'}").matches("上头条 \\| 爬山 \\| .+"));
	}

	@Test
	public void moreTabListsTheExtraClipsAndOpensEach() throws Exception {
		enter("city", "xiaoming");
		Activity nav = tab(null);
		ListView list = list(nav, R.id.dt);
		// The more tab lists six extra clips, and the first three are opened below.
		assertEquals("[商家, 爆料, 发布, 设置, 搜索, 扫一扫]", rows(list).toString());
		// Each expected screen text is paired with the list row of the same index.
		String[] screens = { "选择类型 | 外卖 | 家政", "发帖 | 发送 | +图片 | 联系方式", "发帖 | 发送 | +图片" };
		for (int i = 0; i < screens.length; i++) {
			list.getAdapter().getView(i, null, list).performClick();
			assertTrue(texts(open(next(nav))).endsWith(screens[i]));
		}
	}
}
