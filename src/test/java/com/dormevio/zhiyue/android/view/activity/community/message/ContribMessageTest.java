package com.dormevio.zhiyue.android.view.activity.community.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: the messages on the user's posts, from "my posts": reply to a comment, open the post. */
@RunWith(RobolectricTestRunner.class)
public class ContribMessageTest extends TestSupport {

	Activity messages() throws Exception {
		Activity host = host();
		CommunityActivityFactory.start(host, "我的帖子", true, false, true, "u1", ContribType.CONTRIB_BY_USER, false);
		Activity posts = open(next(host));
		posts.findViewById(R.id.btn_confirm).performClick();
		return open(next(posts));
	}

	@Test
	public void aCommentIsAnsweredAndALikedPostOpened() throws Exception {
		server.find("articles", "id", "a17").withArray("likes").add("u2");
		login("news", "xiaoming");
		Activity messages = messages();
		assertTrue(texts(messages), texts(messages).contains("老王 | 2024-12-31 | 算我一个。 | 周末有人一起去爬山吗 | 小红 | 2024-12-31 | 赞了你的帖子"));
		ListView rows = (ListView) messages.findViewById(R.id.list);
		rows.getChildAt(0).performClick();
		assertEquals(Arrays.asList("回复", "查看原文", "取消"), entries());
		choose("回复");
		Activity comment = open(next(messages));
		((EditText) comment.findViewById(R.id.comment_text)).setText("好的，八点见");
		comment.findViewById(R.id.btn_send_message).performClick();
		assertTrue(await(() -> server.find("comments", "text", "好的，八点见") != null));
		assertEquals("a17", server.find("comments", "text", "好的，八点见").path("articleId").asText());
		rows.getChildAt(1).performClick();
		assertEquals(Arrays.asList("查看原文", "取消"), entries());
		choose("查看原文");
		assertTrue(texts(open(next(messages))).contains("周六早上8点出发，有意者留言。"));

		server.find("users", "id", "u1").withArray("blocks").add("u3");
		messages = messages();
		((ListView) messages.findViewById(R.id.list)).getChildAt(0).performClick();
		assertEquals(Arrays.asList("查看原文", "取消"), entries());
	}
}
