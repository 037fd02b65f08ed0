/*
 * Checks how ChattingMessages merges pages of chat messages in front of or after what it holds,
 * keeps system messages out of the list, shows a local message while a post is sent, and limits
 * what toBvo stores. The helpers build MpMessageListBvo pages of plain messages and print a chat
 * as its prev/next cursors followed by its message ids, with p marking those still posting.
 */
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

	/** A page of messages of the ids in that direction (2: system). */
	static MpMessageListBvo page(String prev, String next, int dir, long... ids) {
		// Every message shares the other constructor arguments; only the id, the text built from
		// it and the direction differ.
		MpMessageListBvo page = new MpMessageListBvo();
		page.setPrev(prev);
		page.setNext(next);
		List<MpMessageBvo> list = new ArrayList<>();
		for (long id : ids)
			list.add(new MpMessageBvo(id, "101", dir, 0, "m" + id, 0, null, id, null));
		page.setMessages(list);
		return page;
	}

	static String ids(ChattingMessages messages) {
		String s = messages.getPrev() + "/" + messages.getNext() + ":";
		for (ChattingMessage m : messages.getMessages())
			s += " " + m.getId() + (m.isPosting() ? "p" : "");
		return s;
	}

	@Test
	public void pagesGoInFrontOrAfterSystemMessagesStayApartAndTheLast50AreStored() {
		ChattingMessages messages = new ChattingMessages(page("5", "7", 1, 5, 6, 7));
		// true puts the page in front and takes its prev cursor, false appends it and takes its
		// next; the page's other cursor, x, is ignored, giving 2/9.
		messages.addList(page("2", "x", 1, 3, 4), true);
		messages.addList(page("x", "9", 1, 8, 9), false);
		assertEquals("2/9: 3 4 5 6 7 8 9", ids(messages));
		// Pages in direction 2 still move the cursors but add nothing to the list; the last system
		// message stays 11 even though the page holding 10 came after it.
		messages.addList(page("1", null, 2, 2, 1), true);
		messages.addList(page(null, "11", 2, 11), false);
		messages.addList(page(null, "12", 2, 10), false);
		assertEquals("1/12: 3 4 5 6 7 8 9", ids(messages));
		assertEquals(11, messages.getLastSystemMessage().getId());
		messages.clearLastSystemMessage();
		assertNull(messages.getLastSystemMessage());
		// A chat built from a null page has no last message, and toBvo gives no message list.
		assertNull(new ChattingMessages(null).getLastMessage());
		assertNull(new ChattingMessages(null).toBvo().getMessages());
		// only the last 50 are stored
		long[] ids = new long[120];
		for (int i = 0; i < ids.length; i++)
			ids[i] = i + 1;
		// With 120 messages toBvo keeps both cursors but only the newest 50, ids 71 to 120; the
		// trailing "!" would flag any other count.
		MpMessageListBvo stored = new ChattingMessages(page("0", "120", 1, ids)).toBvo();
		assertEquals("0/120: 71..120", stored.getPrev() + "/" + stored.getNext() + ": " + stored.getMessages().get(0).getId() + ".."
				+ stored.getMessages().get(49).getId() + (stored.getMessages().size() == 50 ? "" : "!"));
	}

	@Test
	public void aPostShowsAtOnceThenTakesTheServersCopyOrStops() throws Exception {
		// Each addSession shows a local message at once under its negative session key, printed as
		// 0p: id 0, still posting.
		ChattingMessages messages = new ChattingMessages(page("-1", "3", 1, 3));
		messages.addSession(-1, new ChattingMessage("hi", 0, 0, null));
		messages.addSession(-2, new ChattingMessage("lost", 0, 0, null));
		assertEquals("-1/3: 3 0p 0p", ids(messages));
		// The server's reply carries the post's id 12 and a further message 11; the post takes the
		// local message's place as 12, 11 is appended after everything, and the next cursor moves
		// to 12.
		messages.updateSession(-1, new ChattingMessage(JsonParser.getValueEx("{\"id\":12,\"messages\":[{\"id\":11,\"dir\":1}]}", MpMessageBvo.class)));
		// Stopping -2 leaves its local message in place, no longer posting; stopping -1 after its
		// update changes nothing more.
		messages.stopSession(-2);
		messages.stopSession(-1);
		assertEquals("-1/12: 3 12 0 11", ids(messages));
		// Removing index 0, message 3, leaves 11 as the last message.
		messages.remove(0);
		assertEquals(11, messages.getLastMessage().getId());
	}
}
