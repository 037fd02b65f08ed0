/*
 * Tests the share screen opened from a post in a community list, from the main screen's actions,
 * and directly through ShareActivity.start. Each share is sent by typing a comment and tapping the
 * header's right button, and is checked through the newest record in the fake server's share list.
 * The target buttons light up from the logged-in user's stored choice, read in the order sina,
 * tengxun, qq, renren.
 */
package com.dormevio.zhiyue.android.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J11: the share screen, from a post and from the app share. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends TestSupport {

	/**
	 * Reads the named fields of the newest share and joins them with spaces; a missing field
	 * prints as "null".
	 */
	String lastShare(String... fields) {
		String joined = "";
		for (String f : fields)
			joined += " " + server.list("shares").get(server.list("shares").size() - 1).path(f).asText(null);
		return joined.substring(1);
	}

	/**
	 * One digit per target button, 1 when it is selected.
	 */
	static String targets(Activity share) {
		String lit = "";
		for (int id : new int[] { R.id.sns_sina, R.id.sns_tengxun, R.id.sns_qq, R.id.sns_renren })
			lit += share.findViewById(id).isSelected() ? "1" : "0";
		return lit;
	}

	static void send(Activity share, String comment) throws Exception {
		((EditText) share.findViewById(R.id.edit_share_comment)).setText(comment);
		share.findViewById(R.id.btn_header_right_0).performClick();
		// The idle lets the send and its reply finish before the caller checks.
		idle(500);
	}

	/** The share screen of post a18 (its text: 10 characters, no images). */
	ActivityController<ShareActivity> shareNoodle(String account) throws Exception {
		enter("news", account);
		// Starts the share for post a18 with its text.
		ShareActivity.start(host(), "a18", "推荐一家好吃的面馆", 0, null);
		return Robolectric.buildActivity(ShareActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
	}

	@Test
	public void aPostIsSharedWithTheChosenImage() throws Exception {
		// Gives post a18 an image so the share screen offers it.
		server.find("articles", "id", "a18").withArray("images").add("img_p1");
		login("news", "xiaoming");
		Activity host = host();
		CommunityActivityFactory.start(host, "社区", false, true, true, "c_news_bbs", ContribType.CONTRIB_BY_CLIP, true);
		Activity posts = open(next(host));
		final ListView rows = ((LoadMoreListView) posts.findViewById(R.id.list_contribs)).getRefreshableView();
		await(() -> rows.getCount() > 2);
		// A list only builds views for visible rows, so it scrolls to the third row and waits for
		// its view before tapping its share button.
		rows.setSelection(2);
		await(() -> rows.getChildAt(2 - rows.getFirstVisiblePosition()) != null);
		rows.getChildAt(2 - rows.getFirstVisiblePosition()).findViewById(R.id.btn_share).performClick();
		choose("分享到社交网络");
		Activity share = open(next(posts));
		// The limit is 140 characters, so the 10-character text leaves 130.
		assertTrue(texts(share).contains("推荐一家好吃的面馆 | 还剩 | 130"));
		// Opening the image list and picking its second entry selects the post's image, which the
		// share then carries.
		share.findViewById(R.id.share_img).performClick();
		((ViewGroup) share.findViewById(R.id.share_image_list)).getChildAt(1).performClick();
		send(share, "好吃");
		assertTrue(share.isFinishing() && toast().equals("分享成功"));
		// The stored text is the comment followed by the post's text.
		assertEquals("u1 a18 sina;qq 好吃 推荐一家好吃的面馆 img_p1", lastShare("user", "article", "targets", "text", "image"));
	}

	@Test
	public void theAppIsSharedFromTheMainActions() throws Exception {
		login("news", "xiaoming");
		Activity main = open(new Intent(app(), MainFrameActivity.class));
		// The third entry of the actions dialog leads to the share choice.
		main.findViewById(R.id.btn_header_right_0).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.root)).getChildAt(2).performClick();
		choose("分享到社交网络");
		send(open(next(main)), "");
		// An app share has no article, and its text is the empty comment followed by the app's own
		// line.
		assertEquals("u1 null sina;qq  推荐你使用「知悦」", lastShare("user", "article", "targets", "text"));
	}

	@Test
	public void textOverTheLimitIsRefused() throws Exception {
		Activity share = shareNoodle("xiaoming").get();
		// 131 characters plus the post's 10 make 141, one over the limit: the screen shows the
		// excess of 1, the send fails and nothing is stored.
		send(share, "好".repeat(131));
		assertTrue(texts(share).contains("超出 | 1"));
		assertEquals("分享失败", toast());
		assertFalse(share.isFinishing());
		assertEquals(0, server.list("shares").size());
		// 130 plus the post's 10 reaches the limit exactly, so the share is sent and its stored
		// text is 140 characters long.
		send(share, "好".repeat(130));
		assertTrue(share.isFinishing());
		assertEquals(140, lastShare("text").length());
	}

	@Test
	public void targetsAreKeptPerUserAndAnUnboundOneIsBoundFirst() throws Exception {
		ActivityController<ShareActivity> c = shareNoodle("xiaoming");
		// A first visit lights sina and qq, and tapping the qq row turns it off for this user.
		assertEquals("1010", targets(c.get()));
		((View) c.get().findViewById(R.id.sns_qq).getParent()).performClick();
		c.pause().stop().destroy();
		Activity share = shareNoodle("xiaoming").get();
		assertEquals("1000", targets(share));
		send(share, "");
		assertEquals("sina", lastShare("targets"));
		c = shareNoodle("xiaohong");
		share = c.get();
		// Another user has no stored targets, and sending with none is refused.
		assertEquals("0000", targets(share));
		send(share, "");
		assertEquals("请选择分享目标", toast());
		((View) share.findViewById(R.id.sns_tengxun).getParent()).performClick();
		// tengxun is not bound for this user, so tapping it opens the binding screen for a result.
		Activity bind = openForResult(share);
		((ListView) bind.findViewById(R.id.dt)).getChildAt(1).performClick();
		// Choosing an entry binds it and finishes the screen; back on the share screen tengxun is
		// now selected.
		assertTrue(await(bind::isFinishing));
		back(bind);
		assertEquals("0100", targets(share));
		send(share, "");
		assertEquals("u2 tengxun", lastShare("user", "targets"));
		c.pause().stop().destroy();
		share = shareNoodle("xiaoming").recreate().get(); // a restored screen shares the app's icon too
		assertEquals("1000", targets(share));
		send(share, "");
		// The share goes to sina and carries the app icon as its image.
		assertEquals("sina icon_news", lastShare("targets", "image"));
	}
}
