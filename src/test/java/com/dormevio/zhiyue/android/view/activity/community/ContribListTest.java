/*
 * Tests the community post list of clip c_news_bbs: rows with their comments, the per-post more
 * dialog, and report, delete, block and edit. openBbs optionally logs in, starts the list through
 * CommunityActivityFactory from the host and keeps it in list. posts reads the summaries held by
 * the adapter, and more clicks a row's more button and returns the dialog's entries. Each openBbs
 * replaces list with a new screen, so the helpers always act on the latest one.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityItem;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9: the contrib list of a clip, its rows and the more dialog of a post. */
@RunWith(RobolectricTestRunner.class)
public class ContribListTest extends TestSupport {
	/**
	 * These are texts found in the rows of posts a17 and a18, used to pick out each row.
	 */
	static final String HIKE = "周六早上8点出发", NOODLE = "老王面馆的牛肉面";
	ContribListActivity list;

	void openBbs(String account) throws Exception {
		// A null account skips login, which gives the signed-out case.
		if (account != null)
			login("news", account);
		Activity host = host();
		CommunityActivityFactory.start(host, "社区", false, true, true, "c_news_bbs", ContribType.CONTRIB_BY_CLIP, true);
		list = open(next(host));
	}

	String posts() {
		String posts = "";
		// Each summary is followed by ";", so an empty adapter gives "" and a single post gives
		// "summary;".
		for (int i = 0; i < list.adapter.getCount(); i++)
			posts += ((CommunityItem) list.adapter.getItem(i)).getContent().getSummary() + ";";
		return posts;
	}

	/** Opens the more dialog of the post's row. */
	String more(String post) {
		// Only the children on screen are searched, and only those tagged with a
		// CommunityItemView. Every match has its button clicked.
		ListView rows = ((LoadMoreListView) list.findViewById(R.id.list_contribs)).getRefreshableView();
		for (int i = 0; i < rows.getChildCount(); i++)
			if (rows.getChildAt(i).getTag() instanceof CommunityItemView && texts(rows.getChildAt(i)).contains(post))
				rows.getChildAt(i).findViewById(R.id.btn_more).performClick();
		return entries().toString();
	}

	@Test
	public void postsShowWithTheirCommentsAndAreReportedAndDeleted() throws Exception {
		openBbs("xiaoming");
		assertTrue(texts(list).contains("小明 | 2024-12-31 | 更多 | 周六早上8点出发，有意者留言。 | 0 | 评论 1 | 分享 | 老王：算我一个。 | 小红"));
		more(NOODLE);
		choose("举报");
		assertEquals("举报成功", toast());
		assertEquals("u1", server.find("reports", "article", "a18").path("user").asText());
		more(HIKE);
		// Delete is chosen twice: once in the more dialog and once in the dialog that follows it.
		choose("删除");
		choose("删除");
		assertEquals("已删除", toast());
		assertNull(server.find("articles", "id", "a17"));
		assertEquals("老王面馆的牛肉面分量足，味道好。;", posts());
	}

	@Test
	public void moreDialogEntriesFollowAuthorAndAdmin() throws Exception {
		// The app is reset before the first signed-out open.
		app().reset2App("news");
		openBbs(null);
		assertEquals("[举报, 屏蔽该作者]", more(HIKE));
		openBbs("xiaoming");
		assertEquals("[举报, 屏蔽该作者]", more(NOODLE));
		// On the author's own post, edit and delete replace the block entry.
		assertEquals("[举报, 编辑, 删除]", more(HIKE));
		choose("编辑");
		// The edit intent carries the post's item id ia17.
		assertTrue(next(list).getExtras().toString().contains("ia17"));
		openBbs("laowang");
		// For laowang, another user's post also offers publish and delete.
		assertEquals("[举报, 发布, 删除, 屏蔽该作者]", more(HIKE));
		choose("发布");
		assertTrue(texts(open(next(list))).contains("周六早上8点出发，有意者留言。"));
	}

	@Test
	public void deletedAndBlockedPostsStayOutOfTheList() throws Exception {
		// Adds a third post by u3 directly on the server before the list loads.
		server.list("articles").addObject().put("id", "a40").put("itemId", "ia40").put("app", "news").put("clipId", "c_news_bbs")
				.put("creater", "u3").put("time", 1735600000000L).put("text", "三楼");
		openBbs("xiaoming");
		more(HIKE);
		choose("删除");
		choose("删除");
		more(NOODLE);
		choose("屏蔽该作者");
		assertEquals("屏蔽成功。你不会再看到该作者的帖子。", toast());
		assertEquals("[\"u2\"]", server.find("users", "id", "u1").path("blocks").toString());
		// After a17 is deleted and a18's author u2 is blocked, only the new post remains. That
		// holds after the first load, after redrawing from the manager's data, and after a
		// remote-first reload.
		assertEquals("三楼;", posts());
		list.showData(app().getZhiyueModel().getContribManagers().getData(ContribType.CONTRIB_BY_CLIP, "c_news_bbs"));
		assertEquals("三楼;", posts());
		list.load(ExcuteType.REMOTE_FIRST);
		idle(500);
		assertEquals("三楼;", posts());
	}
}
