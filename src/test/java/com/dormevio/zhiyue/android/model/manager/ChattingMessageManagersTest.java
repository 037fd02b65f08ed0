package com.dormevio.zhiyue.android.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat task list (server, else the stored copy; modified marks; order) and a chat's startup load. */
@RunWith(RobolectricTestRunner.class)
public class ChattingMessageManagersTest extends TestSupport {
	ZhiyueApi api;

	@Before
	public void login() throws Exception {
		api = enter("city", "xiaoming").getApi();
	}

	ChattingMessageManagers managers() {
		return new ChattingMessageManagers(api, "audio", "img", "u1");
	}

	ChattingMessageManager manager() {
		return new ChattingMessageManager(api, "audio", "img", "t1");
	}

	void say(String text) {
		server.list("mpMessages").addObject().put("id", Long.parseLong(server.newId())).put("taskid", "t1").put("userId", "u2").put("type", 0)
				.put("message", text).put("postTime", 1735690000000L + server.list("mpMessages").size());
	}

	static String order(List<ChattingTask> tasks) {
		StringBuilder sb = new StringBuilder();
		for (ChattingTask t : tasks)
			sb.append(t.getTaskId()).append(t.isModified() ? "* " : " ");
		return sb.toString().trim();
	}

	static ChattingMessage message(long time, String text) throws Exception {
		return new ChattingMessage(JsonParser.getValueEx("{\"postTime\":" + time + ",\"message\":\"" + text + "\"}", MpMessageBvo.class));
	}

	@Test
	public void tasksNewerThanTheKnownOnesAreMarkedAndTheCopyServesWhenTheServerFails() throws Exception {
		ChattingMessageManagers managers = managers();
		ChattingTasksWithDiscover tasks = managers.queryChattingTaskWithDiscover();
		assertEquals("t4 t1", order(tasks.getPeopleTasks()));
		assertEquals("g1", order(tasks.getGroupTasks()));
		assertTrue(tasks.hasDiscover());
		assertFalse(tasks.hasOnlyOneDiscover());
		say("在吗");
		tasks = managers.queryChattingTaskWithDiscover();
		assertEquals("t1* t4", order(tasks.getPeopleTasks()));
		assertEquals("g1", order(tasks.getGroupTasks()));
		// a new instance compares with the stored copy
		say("在吗？");
		assertEquals("t1* t4", order(managers().queryChattingTaskWithDiscover().getPeopleTasks()));
		managers.updateModified(managers.findChattingTask("t1"), false);
		server.stop();
		assertEquals("t1 t4", order(managers().queryChattingTaskWithDiscover().getPeopleTasks()));
		assertEquals("t1 t4", order(managers.queryChattingTaskWithDiscover().getPeopleTasks()));
		server.start(8080);
	}

	@Test
	public void lastMessagesAndMergedTasksKeepTheNewestFirst() throws Exception {
		ChattingMessageManagers managers = managers();
		assertEquals(0, managers.updateLastMessage("t1", message(1, "x")));
		managers.megerChattingTask(new ArrayList<ChattingTask>());
		assertNull(managers.getChattingTasks());
		managers.queryChattingTaskWithDiscover();
		assertEquals(1, managers.updateLastMessage("t1", message(1735699000000L, "走吧")));
		assertEquals("t1 t4", order(managers.getChattingTasks().getPeopleTasks()));
		assertEquals("走吧", managers.findChattingTask("t1").getMessage());
		assertEquals(2, managers.updateLastMessage("g1", message(1735699000000L, "开会")));
		assertEquals(0, managers.updateLastMessage("t9", message(1735690000000L, "?")));
		ChattingTask t4 = api.getMpList(ExcuteType.REMOTE_ONLY, null, null, 1, "u1", "-1").getTasks().get(0);
		t4.setUpdateTime(1735700000000L);
		managers.megerChattingTask(Arrays.asList(t4));
		assertEquals("t4 t1", order(managers.getChattingTasks().getPeopleTasks()));
		assertEquals("t4 t1", order(api.readChattingList("u1").getPeopleTasks()));
		assertEquals("开会", api.readChattingList("u1").getGroupTasks().get(0).getMessage());
	}

	@Test
	public void startupShowsTheStoredMessagesThenTheServersAfterTheGivenCursor() throws Exception {
		ChattingMessageManager first = manager();
		assertEquals(3, first.queryStartup(20, "u1", null));
		first.flush("u1");
		say("新的");
		ChattingMessageManager second = manager();
		assertEquals(1, second.queryStartup(20, "u1", "3"));
		assertEquals(4, second.getChattingMessages().getMessages().size());
		assertEquals("新的", second.getChattingMessages().getLastMessage().getMessage());
		server.stop();
		ChattingMessageManager offline = manager();
		assertEquals(0, offline.queryStartup(20, "u1", "3"));
		assertEquals(3, offline.getChattingMessages().getMessages().size());
		ChattingMessageManager nothing = new ChattingMessageManager(api, "audio", "img", "g1");
		assertEquals(0, nothing.queryStartup(20, "u1", "42"));
		ChattingMessages empty = nothing.getChattingMessages();
		assertTrue(empty.getMessages().isEmpty());
		assertEquals("42", empty.getNext());
		server.start(8080);
	}
}
