/*
 * Checks the article screen reached from the main list: likes stored on the server and toggled
 * both ways, the share choice, comments that raise the count, and a view counted on open. card
 * finds list rows by their article's exact title and clicks them. likes waits and then returns the
 * article's likes array from the server as JSON text.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** J8: an article opened from the main list, its like, share, comment and view count. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends TestSupport {

	/** Taps the article's card in the main list. */
	static void card(Activity main, String title) {
		// The ListView sits inside the main_list container under the platform's list id.
		ListView list = (ListView) main.findViewById(R.id.main_list).findViewById(android.R.id.list);
		// Only rows whose item is an article card are checked, so other rows are skipped. Every
		// card with a matching title is clicked, and if none matches nothing is started.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof CardMetaAtom && ((CardMetaAtom) list.getItemAtPosition(i)).getArticle().getTitle().equals(title))
				list.performItemClick(null, i, i);
	}

	String likes(String article) throws Exception {
		// The wait comes first because the like reaches the server through background work.
		idle(600);
		return server.find("articles", "id", article).get("likes").toString();
	}

	@Test
	public void articleShowsLikesSharesAndTakesComments() throws Exception {
		Activity main = openApp("news");
		app().getZhiyueModel().login("xiaoming", "123456");
		tap(main.getWindow().getDecorView(), "我的喜欢");
		idle(600);
		card(main, "推荐一家好吃的面馆");
		IntentForResult toLiked = shadowOf(main).getNextStartedActivityForResult();
		Activity liked = open(toLiked.intent);
		liked.findViewById(R.id.btn_article_like_container).performClick();
		// The article opened from 我的喜欢 is already liked, so the click removes u1 and leaves a18's
		// likes empty.
		assertEquals("[]", likes("a18"));
		liked.finish();
		// Handing the liked screen's result back to main makes the list drop the article that is
		// no longer liked.
		shadowOf(main).receiveResult(toLiked.intent, shadowOf(liked).getResultCode(), null);
		idle(300);
		assertTrue(texts(main).endsWith("我的喜欢 | 操作 | 海外电影节公布入围名单"));
		tap(main.getWindow().getDecorView(), "头条");
		idle(600);
		card(main, "城市地铁新线路今日开通");
		Activity article = open(next(main));
		// The two trailing numbers are the like count and the comment count, as the changes after
		// liking and commenting show.
		assertTrue(texts(article).endsWith("掌上新闻 | 城市地铁新线路今日开通 | 新线路全长32公里，设站18座。\n首班车6点发出。 | 1 | 1"));
		assertEquals(1, ((ViewGroup) article.findViewById(R.id.post_img_holder)).getChildCount());
		// Opening the article counted a view on the server.
		assertEquals(121, server.find("articles", "id", "a1").get("views").asInt());
		article.findViewById(R.id.btn_article_like_container).performClick();
		// u1 is added after the seeded u2, and a second click removes it again.
		assertEquals("[\"u2\",\"u1\"]", likes("a1"));
		assertTrue(texts(article).endsWith("| 2 | 1"));
		article.findViewById(R.id.btn_article_like_container).performClick();
		assertEquals("[\"u2\"]", likes("a1"));
		article.findViewById(R.id.footer_share).performClick();
		choose("分享到社交网络");
		assertEquals(ShareActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
		article.findViewById(R.id.btn_article_comment_container).performClick();
		IntentForResult toComments = shadowOf(article).getNextStartedActivityForResult();
		Activity comments = open(toComments.intent);
		((EditText) comments.findViewById(R.id.comment_text)).setText("票价多少？");
		comments.findViewById(R.id.btn_send_message).performClick();
		idle(600);
		assertTrue(texts(comments).contains("终于开通了！ | 小明  2024-12-31 | 票价多少？ | 小明  刚刚"));
		assertEquals("a1", server.find("comments", "text", "票价多少？").get("articleId").asText());
		// Once the comment screen's result is given back, the comment count goes from 1 to 2.
		shadowOf(article).receiveResult(toComments.intent, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
		assertTrue(texts(article).endsWith("| 1 | 2"));
	}
}
