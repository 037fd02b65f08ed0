/*
 * Exercises the chat tab's task list and ChattingActivity against the test server. chatTab enters
 * the city app as xiaoming and waits for the task adapter. row builds a row view from that
 * adapter, and chat taps a row and builds the chat from the intent that was started. Messages are
 * seeded with say and read back through rows and last, and sent checks each outgoing message first
 * on screen and then in the server's mpMessages list. The fields below are set only by chatTab and
 * chat, so those must run before anything that reads them.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J14 the chat tab's task list, J15 a chat: loading, paging, sending each kind, retry. */
@RunWith(RobolectricTestRunner.class)
public class ChattingTest extends TestSupport {
	Activity nav;
	ListView tasks;
	/**
	 * This holds the controller of the chat opened last, so a test can drive its lifecycle, for
	 * example pausing it.
	 */
	ActivityController<ChattingActivity> chatting;

	void chatTab() throws Exception {
		enter("city", "xiaoming");
		nav = tab(ClipMeta.ColumnType.chatting);
		tasks = (ListView) nav.findViewById(R.id.chatted_merged_list);
		assertTrue(await(() -> tasks.getAdapter() != null));
	}

	View row(int i) {
		// A fresh view is built from the adapter on each call rather than taken from the screen,
		// so it reflects the adapter's current data.
		return tasks.getAdapter().getView(i, null, tasks);
	}

	/** A tap on a task row, which the row's touch handling tells from a swipe. */
	static void tap(View row) {
		// A down at (10,10) and an up 80 ms later at (12,10) move only 2 pixels. The row's own
		// touch listener takes this as a tap rather than a swipe, because performClick would not
		// go through that handling.
		View.OnTouchListener touch = shadowOf(row).getOnTouchListener();
		touch.onTouch(row, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		touch.onTouch(row, MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 12, 10, 0));
	}

	static ChattingMessageManagers managers() {
		// These are the message managers of u1, the id xiaoming has on the server in these tests.
		return app().getZhiyueModel().getChattingMessageManagers().getManagers("u1");
	}

	ChattingActivity chat(int row) throws Exception {
		tap(row(row));
		// The chat is built with Robolectric's controller instead of open so that chatting can
		// pause it later. setup takes it through create, start and resume.
		ChattingActivity chat = (chatting = Robolectric.buildActivity(ChattingActivity.class, next(nav)).setup()).get();
		// The chat is ready once its header progress view has gone.
		assertTrue(await(() -> chat.findViewById(R.id.header_progress).getVisibility() == View.GONE));
		return chat;
	}

	static String last(ListView list) {
		List<String> rows = rows(list);
		// Fails on an empty list.
		return rows.get(rows.size() - 1);
	}

	@Test
	public void chatTabListsMarksOpensAndDeletesTasks() throws Exception {
		chatTab();
		assertTrue(rows(tasks).get(1).contains("邻里群 | 本周末停车场维修"));
		assertTrue(rows(tasks).get(3).contains("老王 | 面馆明天休息"));
		assertTrue(rows(tasks).get(4).contains("小红 | 九点楼下见"));
		nav.findViewById(R.id.find).performClick();
		Intent discover = next(nav);
		assertTrue(texts(open(discover)).endsWith("发现 | 附近的人 | 找群组"));
		// A message to task 101 arrives while the discover screen is open. It shows in the list
		// once the tab gets that screen's result back, and only task 101 is marked modified.
		say("101", "u2", "带上袋子", System.currentTimeMillis());
		shadowOf(nav).receiveResult(discover, Activity.RESULT_OK, null);
		assertTrue(await(() -> rows(tasks).get(3).contains("小红 | 带上袋子")));
		assertTrue(managers().findChattingTask("101").isModified());
		assertFalse(managers().findChattingTask("104").isModified());
		// Opening the task starts the chat with its id and clears its modified mark.
		tap(row(3));
		assertEquals("101", next(nav).getStringExtra(ChattingActivity.TASK_ID));
		assertFalse(managers().findChattingTask("101").isModified());
		row(3).findViewById(R.id.img).performClick();
		assertTrue(texts(open(next(nav))).contains("小红 | TA的关注"));
		row(1).findViewById(R.id.img).performClick();
		assertTrue(texts(open(next(nav))).contains("群设置 | 保存 | 邻里群"));
		nav.findViewById(R.id.setting).performClick();
		assertTrue(texts(open(next(nav))).contains("允许别人在发现中找到我"));
		// After the confirm dialog, deleting a task leaves four rows and removes u1 from the
		// task's members on the server.
		row(3).findViewById(R.id.btn_task_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> tasks.getCount() == 4 && rows(tasks).get(3).contains("老王")));
		assertEquals("[\"u2\"]", server.find("chatTasks", "taskId", "101").path("members").toString());
	}

	@Test
	public void chatShowsStoredThenNewerMessagesPagesBackAndUpdatesTheTaskList() throws Exception {
		// Seeds 25 messages alternating between u2 and u1, with times one millisecond apart so
		// that their order is fixed.
		for (int i = 0; i < 25; i++)
			say("101", i % 2 == 0 ? "u2" : "u1", "第" + i + "条", 1735676000000L + i);
		chatTab();
		ChattingActivity chat = chat(4);
		ListView list = (ListView) chat.findViewById(R.id.msg_list);
		// 21 rows with 第5条 in row 1 means messages 5 to 24, that is 20 of the 25, follow row 0.
		// Row 0 is the one tapped next to load older ones.
		assertEquals(21, list.getCount());
		assertTrue(rows(list).get(1).startsWith("第5条"));
		shadowOf(list).performItemClick(0);
		// Paging back adds eight rows, 29 in all, and the seeded oldest message comes first.
		assertTrue(await(() -> list.getCount() == 29 && rows(list).get(1).startsWith("明天一起去集市吗？ | 小红")));
		// The chat is paused before a new message arrives. Reopening the task then shows 30 rows
		// with the new message last.
		chatting.pause();
		idle(300);
		say("101", "u2", "到了吗", System.currentTimeMillis());
		List<String> rows = rows((ListView) (chat = chat(4)).findViewById(R.id.msg_list));
		assertEquals(30, rows.size());
		assertTrue(rows.get(1).startsWith("明天一起去集市吗？") && rows.get(29).startsWith("到了吗 | 小红"));
		chat.finish();
		// After the chat closes, the task list shows the newest text and 小红's task sits above
		// 老王's.
		assertTrue(rows(tasks).get(3).contains("小红 | 到了吗") && rows(tasks).get(4).contains("老王"));
		chat = chat(1);
		assertEquals("欢迎加入邻里群", ((TextView) chat.findViewById(R.id.chat_notice)).getText().toString());
		// The group chat shows its notice and two rows.
		assertEquals(2, ((ListView) chat.findViewById(R.id.msg_list)).getCount());
	}

	/** The last message shows as being sent, then as sent: the server's copy of it, of the type. */
	JsonNode sent(ListView list, int type) throws Exception {
		// The row must show the sending state first and then leave it. If it never changes, await
		// returns false and the test fails.
		assertTrue(last(list).endsWith("发送中…"));
		assertTrue(await(() -> !last(list).endsWith("发送中…")));
		JsonNode m = server.list("mpMessages").get(server.list("mpMessages").size() - 1);
		assertEquals(type, m.path("type").asInt());
		return m;
	}

	@Test
	public void chatSendsTextStickerImageAndAudioWithPlaceholdersAndRetry() throws Exception {
		chatTab();
		ChattingActivity chat = chat(4);
		ListView list = (ListView) chat.findViewById(R.id.msg_list);
		type(chat, R.id.comment_text, "你好");
		chat.findViewById(R.id.btn_send_message).performClick();
		assertEquals("你好", sent(list, 0).path("message").asText());
		chat.findViewById(R.id.btn_sticker).performClick();
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
		// Item 1 of the sticker dialog is the sticker with id s2.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("s2", sent(list, 0).path("sticker").path("id").asText());
		chat.findViewById(R.id.btn_picture).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		File picture = new File(app().getCacheDir(), "p.png");
		// The launcher icon resource is copied into a cache file that serves as the picked
		// picture.
		Files.copy(app().getResources().openRawResource(R.drawable.ic_launcher), picture.toPath());
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		String image = sent(list, 1).path("message").asText();
		// The uploaded image is also in the local image cache under the URL built from the
		// server's file name.
		assertTrue(new ImageCache(app().getSystemManager().getImageCacheDir()).getFile(ZhiyueUrl.genImageUrl0(image)).exists());
		// With record-audio granted, the first audio click starts recording and the second stops
		// it. The three bytes written in between give the recorder's output file content to send.
		shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		chat.findViewById(R.id.btn_audio).performClick();
		Files.write(new File(shadowOf(chat.recorder).getOutputPath()).toPath(), new byte[] { 1, 2, 3 });
		chat.findViewById(R.id.btn_audio).performClick();
		JsonNode audio = sent(list, 2);
		File copy = new File(app().getSystemManager().getAudioDir(), audio.path("message").asText());
		// Registers a 1000 ms duration with no preparation delay for the local audio copy so that
		// the shadow media player can play it. Tapping the row then plays it by message id.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(list).performItemClick(list.getCount() - 1);
		assertTrue(chat.players.isPlaying(audio.path("id").asText()));
		// With the server stopped, the send fails and the row offers a retry.
		server.stop();
		type(chat, R.id.comment_text, "再见");
		chat.findViewById(R.id.btn_send_message).performClick();
		assertTrue(await(() -> last(list).equals("再见 | 发送失败，点击重试")));
		// After a restart on port 8080, tapping the failed row resends it. The list then holds one
		// row more than the manager's stored messages.
		server.start(8080);
		shadowOf(list).performItemClick(list.getCount() - 1);
		assertEquals("再见", sent(list, 0).path("message").asText());
		assertEquals(list.getCount() - 1, chat.manager.getChattingMessages().getMessages().size());
	}
}
