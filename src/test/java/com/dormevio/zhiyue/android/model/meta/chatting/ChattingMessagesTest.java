package com.dormevio.zhiyue.android.model.meta.chatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** How a chat's pages, posts and system messages merge, and what of it is stored. */
public class ChattingMessagesTest {

	static MpMessageBvo msg(long id, int dir) {
		return new MpMessageBvo(id, "t1", dir, 0, "m" + id, 0, null, id, null);
	}

	static MpMessageListBvo page(String prev, String next, int dir, long... ids) {
		MpMessageListBvo page = new MpMessageListBvo();
		page.setPrev(prev);
		page.setNext(next);
		List<MpMessageBvo> list = new ArrayList<>();
		for (long id : ids)
			list.add(msg(id, dir));
		page.setMessages(list);
		return page;
	}

	static String ids(ChattingMessages messages) {
		StringBuilder sb = new StringBuilder();
		for (ChattingMessage m : messages.getMessages())
			sb.append(m.getId()).append(m.isPosting() ? "p " : " ");
		return sb.toString().trim();
	}

	@Test
	public void olderPagesGoInFrontNewerOnesAfterEachMovingItsOwnCursor() {
		ChattingMessages messages = new ChattingMessages(page("5", "7", 1, 5, 6, 7));
		messages.addList(page("2", "x", 1, 3, 4), true);
		assertEquals("3 4 5 6 7", ids(messages));
		assertEquals("2", messages.getPrev());
		assertEquals("7", messages.getNext());
		messages.addList(page("x", "9", 1, 8, 9), false);
		assertEquals("3 4 5 6 7 8 9", ids(messages));
		assertEquals("2", messages.getPrev());
		assertEquals("9", messages.getNext());
		assertEquals(9, messages.getLastMessage().getId());
		ChattingMessages empty = new ChattingMessages(null);
		assertNull(empty.getLastMessage());
		empty.addList(new MpMessageListBvo(), false);
		assertEquals("", ids(empty));
	}

	@Test
	public void aPostShowsAtOnceAndTakesTheServersCopyOrStopsOnFailure() throws Exception {
		ChattingMessages messages = new ChattingMessages(page("-1", "3", 1, 3));
		messages.addSession(-1, new ChattingMessage("hi", 0, 0, null));
		messages.addSession(-2, new ChattingMessage("lost", 0, 0, null));
		assertEquals("3 0p 0p", ids(messages));
		messages.updateSession(-1, new ChattingMessage(JsonParser.getValueEx("{\"id\":12,\"message\":\"m12\",\"messages\":[{\"id\":11,\"dir\":1}]}", MpMessageBvo.class)));
		messages.stopSession(-2);
		assertEquals("3 12 0 11", ids(messages));
		assertEquals("12", messages.getNext());
		assertEquals("m12", messages.getMessages().get(1).getMessage());
		messages.stopSession(-1);
		messages.remove(0);
		assertEquals("3 12 11", ids(messages));
	}

	@Test
	public void systemMessagesStayOutOfTheListAndTheNewestIsKept() {
		ChattingMessages messages = new ChattingMessages(page("-1", "4", 2, 3));
		messages.addList(page(null, "6", 1, 5, 6), false);
		messages.addList(page("1", null, 2, 1, 2), true);
		assertEquals("5 6", ids(messages));
		assertEquals(3, messages.getLastSystemMessage().getId());
		messages.addList(page(null, "7", 2, 7), false);
		assertEquals(7, messages.getLastSystemMessage().getId());
		messages.clearLastSystemMessage();
		assertNull(messages.getLastSystemMessage());
	}

	@Test
	public void onlyTheLast50MessagesAreStored() {
		long[] ids = new long[120];
		for (int i = 0; i < ids.length; i++)
			ids[i] = i + 1;
		MpMessageListBvo stored = new ChattingMessages(page("0", "120", 1, ids)).toBvo();
		assertEquals(50, stored.getMessages().size());
		assertEquals(71, stored.getMessages().get(0).getId());
		assertEquals(120, stored.getMessages().get(49).getId());
		assertEquals("0", stored.getPrev());
		assertEquals("120", stored.getNext());
		assertEquals(3, new ChattingMessages(page("0", "3", 1, 1, 2, 3)).toBvo().getMessages().size());
		assertNull(new ChattingMessages(null).toBvo().getMessages());
	}
}
