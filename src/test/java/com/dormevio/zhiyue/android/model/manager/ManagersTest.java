/*
 * Logs in to the "news" app as xiaoming before each test and checks paging in three managers
 * against the local server. In these tests getMore returns the number of items it added, or -1
 * when there is nothing further to fetch. A next cursor of -1 marks the end. The liked list
 * follows likeArticle and cancelLikeArticle, and the user feed accepts a given page only while it
 * is empty.
 */
package com.dormevio.zhiyue.android.model.manager;

import static org.junit.Assert.*;

import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardLink.ShowType;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The paging of the main lists' managers: a clip, the liked articles, the user feed. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest extends TestSupport {
	ZhiyueModel model;

	@Before
	public void login() throws Exception {
		app().reset2App("news");
		model = app().getZhiyueModel();
		model.login("xiaoming", "123456");
	}

	@Test
	public void clipPagesUntilTheCursorEnds() throws Exception {
		ClipItemManager sports = model.getClipItemManager("c_news_sports");
		// Before getNew there is no data, so getMore gives -1.
		assertEquals(-1, sports.getMore(ShowType.LIST, null));
		CardLink cards = sports.getNew(null, ShowType.LIST, null);
		assertEquals("10 10", cards.atomSize() + " " + cards.getNext());
		// The second page adds the last 2 items, making 12 with cursor -1, after which getMore
		// gives -1.
		assertEquals(2, sports.getMore(ShowType.LIST, null));
		assertEquals("12 -1", cards.atomSize() + " " + cards.getNext());
		assertEquals(-1, sports.getMore(ShowType.LIST, null));
		// Renaming the clip on the server and then calling getNewRemote shows that a refresh
		// reloads the clip's meta and restarts at the first page of 10.
		server.find("clips", "id", "c_news_sports").put("name", "体育新闻");
		assertEquals(10, sports.getNewRemote(null, ShowType.LIST, null).atomSize());
		assertEquals("体育新闻 10", sports.getClip().getMeta().getName() + " " + sports.getClip().getNext());
	}

	@Test
	public void likedArticlesPageAndFollowLikes() throws Exception {
		// Adds u1's likes to articles a5 through a16 on the server, on top of whatever the seed
		// data holds.
		for (int i = 5; i <= 16; i++)
			server.find("articles", "id", "a" + i).withArray("likes").add("u1");
		ZhiyueApi api = model.getApi();
		api.likeArticle("a1", false);
		MyLikedManager liked = model.getMyLikedManager();
		// An article liked through the manager is placed first in the data, as the a1 check below
		// shows.
		liked.likeArticle(api.getArticle("a1"));
		CardLink cards = liked.getData();
		assertEquals("10 a1", cards.atomSize() + " " + cards.articleIds().get(0));
		// getMore adds 5 more, giving 15 distinct ids, and then has nothing left.
		assertEquals(5, liked.getMore());
		assertEquals(15, new HashSet<>(cards.articleIds()).size());
		assertEquals(-1, liked.getMore());
		liked.likeArticle(api.getArticle("a2"));
		// Liking a2 twice counts only once: 15 plus 1 gives 16, with a2 first.
		liked.likeArticle(api.getArticle("a2"));
		assertEquals("16 a2", cards.atomSize() + " " + cards.articleIds().get(0));
		// Cancelling with "ia2" removes a2 from the data, and getNew then reloads the first page
		// of 10.
		liked.cancelLikeArticle("ia2");
		assertFalse(cards.articleIds().contains("a2"));
		assertEquals(10, liked.getNew().atomSize());
	}

	@Test
	public void givenFeedFillsOnlyAnEmptyFeed() throws Exception {
		// Reads the first two feed pages straight from the server.
		VoUserFeeds first = model.getApi().getUserFeeds(null, ExcuteType.REMOTE_ONLY);
		VoUserFeeds second = model.getApi().getUserFeeds(first.getNext(), ExcuteType.REMOTE_ONLY);
		UserFeedManager feed = model.getUserFeedManager();
		// While the feed is empty the second page (6 items) is taken and the first is ignored, so
		// getMore then finds nothing more.
		feed.ifNullThenSetUserFeed(second);
		feed.ifNullThenSetUserFeed(first);
		assertEquals(6, feed.getData().atomSize());
		assertEquals(-1, feed.getMore());
		assertEquals(10, feed.getNew().atomSize());
		// Once getNew has filled the feed with 10, the given page is ignored and getMore fetches
		// the 6 of the second page.
		feed.ifNullThenSetUserFeed(second);
		assertEquals(10, feed.getData().atomSize());
		assertEquals(6, feed.getMore());
	}
}
