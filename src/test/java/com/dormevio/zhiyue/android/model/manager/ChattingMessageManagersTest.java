/*
 * Tests the chat managers against the local server after entering the "city" app as xiaoming. In
 * the task list test, messages added with say move their task to the front with a modified mark,
 * and updateModified clears that mark. Once the server stops, the stored copy answers instead. In
 * the startup test, queryStartup counts the server messages after a cursor and adds them to the
 * stored ones. Offline, or with no messages, it returns 0 and keeps the given cursor as next.
 */
package com.dormevio.zhiyue.android.model.manager;

import static org.junit.Assert.*;

import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat task list (server, else the stored copy; modified marks; order) and a chat's startup load. */
@RunWith(RobolectricTestRunner.class)
public class ChattingMessageManagersTest extends TestSupport {
	ZhiyueApi api;
	/**
	 * Each added message takes this time and then increments it, so every message is later than
	 * the one before.
	 */
	long time = 1735690000000L;

	/**
	 * The API comes from the first call's login and is then reused, so later calls build fresh
	 * managers on the same session without logging in again.
	 */
	ChattingMessageManagers managers() throws Exception {
		if (api == null)
			api = enter("city", "xiaoming").getApi();
		return new ChattingMessageManagers(api, "audio", "img", "u1");
	}

	ChattingMessageManager manager(String task) {
		return new ChattingMessageManager(api, "audio", "img", task);
	}

	String tasks(ChattingMessageManagers managers) throws Exception {
		return order(managers.queryChattingTaskWithDiscover().getPeopleTasks());
	}

	/**
	 * Lists the task ids in list order, with a star after each modified one; for example, "101*
	 * 104" means task 101 comes first and is modified.
	 */
	static String order(List<ChattingTask> tasks) {
		StringBuilder sb = new StringBuilder();
		for (ChattingTask t : tasks)
			sb.append(t.getTaskId()).append(t.isModified() ? "* " : " ");
		return sb.toString().trim();
	}

	@Test
	public void tasksNewerThanTheKnownOnesAreMarkedAndTheCopyServesWhenTheServerFails() throws Exception {
		ChattingMessageManagers managers = managers();
		assertEquals("104 101", tasks(managers));
		say("101", "u2", "在吗", time++);
		assertEquals("101* 104", tasks(managers));
		say("101", "u2", "在吗？", time++);
		// A second message keeps 101 marked, and a freshly built manager sees the same mark.
		assertEquals("101* 104", tasks(managers()));
		managers.updateModified(managers.findChattingTask("101"), false);
		// With the server stopped, both a new manager and the existing one give the stored list,
		// in which 101 is no longer marked.
		server.stop();
		assertEquals("101 104", tasks(managers()));
		assertEquals("101 104", tasks(managers));
		server.start(8080);
	}

	@Test
	public void startupShowsTheStoredMessagesThenTheServersAfterTheGivenCursor() throws Exception {
		managers();
		ChattingMessageManager first = manager("101");
		assertEquals(3, first.queryStartup(20, "u1", null));
		first.flush("u1");
		say("101", "u2", "新的", time);
		ChattingMessageManager second = manager("101");
		// From cursor "3" the server adds 1 message, so the second manager holds 4: the 3 flushed
		// by the first manager plus the new one.
		assertEquals(1, second.queryStartup(20, "u1", "3"));
		assertEquals(4, second.getChattingMessages().getMessages().size());
		assertEquals("新的", second.getChattingMessages().getLastMessage().getMessage());
		server.stop();
		ChattingMessageManager offline = manager("101");
		// Offline, the result is 0 but the 3 stored messages still show.
		assertEquals(0, offline.queryStartup(20, "u1", "3"));
		assertEquals(3, offline.getChattingMessages().getMessages().size());
		ChattingMessageManager nothing = manager("201");
		// For task 201 the result is 0 and the list stays empty, and next keeps the given cursor
		// "42".
		assertEquals(0, nothing.queryStartup(20, "u1", "42"));
		assertTrue(nothing.getChattingMessages().getMessages().isEmpty());
		assertEquals("42", nothing.getChattingMessages().getNext());
		server.start(8080);
	}
}
