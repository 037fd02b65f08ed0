/*
 * Opens the user's own post list through CommunityActivityFactory and goes on to its messages. A
 * comment row there offers reply, view original and cancel, while a like row offers only the last
 * two. The reply is checked on the server as a comment on a17, and the view-original entry opens
 * that post. The like from u2 seeded on a17 is what makes the like row appear.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: the messages on the user's posts, from "my posts": reply to a comment, open the post. */
@RunWith(RobolectricTestRunner.class)
public class ContribMessageTest extends TestSupport {

	@Test
	public void aCommentIsAnsweredAndALikedPostOpened() throws Exception {
		// The like is added on the server before login so that the messages screen loads it.
		server.find("articles", "id", "a17").withArray("likes").add("u2");
		login("news", "xiaoming");
		Activity host = host();
		CommunityActivityFactory.start(host, "我的帖子", true, false, true, "u1", ContribType.CONTRIB_BY_USER, false);
		Activity posts = open(next(host));
		posts.findViewById(R.id.btn_confirm).performClick();
		Activity messages = open(next(posts));
		assertTrue(texts(messages).contains("老王 | 2024-12-31 | 算我一个。 | 周末有人一起去爬山吗 | 小红 | 2024-12-31 | 赞了你的帖子"));
		ListView rows = (ListView) messages.findViewById(R.id.list);
		// Row 0 is the comment and row 1 the like, matching the order of the texts checked above.
		rows.getChildAt(0).performClick();
		assertEquals("[回复, 查看原文, 取消]", entries().toString());
		choose("回复");
		Activity comment = open(next(messages));
		((EditText) comment.findViewById(R.id.comment_text)).setText("好的，八点见");
		comment.findViewById(R.id.btn_send_message).performClick();
		// Polls until the reply reaches the server, since it is sent in the background.
		assertTrue(await(() -> server.find("comments", "text", "好的，八点见") != null));
		assertEquals("a17", server.find("comments", "text", "好的，八点见").path("articleId").asText());
		rows.getChildAt(1).performClick();
		assertEquals("[查看原文, 取消]", entries().toString());
		choose("查看原文");
		// Opening the original shows the full text of post a17.
		assertTrue(texts(open(next(messages))).contains("周六早上8点出发，有意者留言。"));
	}
}
