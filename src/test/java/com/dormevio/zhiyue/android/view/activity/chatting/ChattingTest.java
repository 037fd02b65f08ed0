package com.dormevio.zhiyue.android.view.activity.chatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.File;
import java.io.FileOutputStream;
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
	ZhiyueModel model;
	FixNavActivity nav;
	ListView tasks;

	/** xiaoming's chat tab in the city app. */
	void chatTab() throws Exception {
		model = enter("city", "xiaoming");
		nav = open(new Intent(app(), FixNavActivity.class));
		ViewGroup bar = (ViewGroup) nav.findViewById(R.id.fix_nav_tabs);
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i).getTag() == ClipMeta.ColumnType.chatting)
				bar.getChildAt(i).performClick();
		tasks = (ListView) nav.findViewById(R.id.chatted_merged_list);
		assertTrue(await(() -> tasks.getAdapter() != null));
	}

	View row(int i) {
		return tasks.getAdapter().getView(i, null, tasks);
	}

	/** A tap on a task row, which the row's touch handling tells from a swipe. */
	static void tap(View row) {
		long t = SystemClock.uptimeMillis();
		View.OnTouchListener touch = shadowOf(row).getOnTouchListener();
		touch.onTouch(row, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		touch.onTouch(row, MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 12, 10, 0));
	}

	ChattingMessageManagers managers() {
		return model.getChattingMessageManagers().getManagers("u1");
	}

	void say(String task, String user, String text, long time) {
		server.list("mpMessages").addObject().put("id", Long.parseLong(server.newId())).put("taskid", task).put("userId", user).put("type", 0)
				.put("message", text).put("postTime", time);
	}

	ActivityController<ChattingActivity> chat(int row) throws Exception {
		tap(row(row));
		ActivityController<ChattingActivity> c = Robolectric.buildActivity(ChattingActivity.class, next(nav)).setup();
		assertTrue(await(() -> c.get().findViewById(R.id.header_progress).getVisibility() == View.GONE));
		return c;
	}

	@Test
	public void chatTabListsMarksOpensAndDeletesTasks() throws Exception {
		chatTab();
		List<String> rows = rows(tasks);
		assertEquals("群聊", rows.get(0));
		assertTrue(rows.get(1).contains("邻里群 | 本周末停车场维修"));
		assertEquals("发现熟人", rows.get(2));
		assertTrue(rows.get(3).contains("老王 | 面馆明天休息"));
		assertTrue(rows.get(4).contains("小红 | 九点楼下见"));
		nav.findViewById(R.id.find).performClick();
		Intent discover = next(nav);
		assertEquals("发现 | 附近的人 | 找群组", texts(open(discover)).replace("返回 | ", ""));
		Activity people = open(new Intent(discover).putExtra(DiscoverListActivity.TYPE, "people"));
		assertTrue(await(() -> texts(people).contains("小红 | 老王")));
		say("t1", "u2", "带上袋子", System.currentTimeMillis());
		shadowOf(nav).receiveResult(discover, Activity.RESULT_OK, null);
		assertTrue(await(() -> rows(tasks).get(3).contains("小红 | 带上袋子")));
		assertTrue(managers().findChattingTask("t1").isModified());
		assertFalse(managers().findChattingTask("t4").isModified());
		tap(row(3));
		Intent chat = next(nav);
		assertEquals("t1", chat.getStringExtra(ChattingActivity.TASK_ID));
		assertFalse(managers().findChattingTask("t1").isModified());
		row(3).findViewById(R.id.img).performClick();
		assertTrue(texts(open(next(nav))).contains("小红 | TA的关注"));
		row(1).findViewById(R.id.img).performClick();
		Intent groupInfo = next(nav);
		Activity group = open(groupInfo);
		assertTrue(texts(group).contains("邻里群"));
		group.findViewById(R.id.group_push).performClick();
		((GroupInfoActivity) group).btnActionHeaderRight0(null);
		assertTrue(await(group::isFinishing));
		shadowOf(nav).receiveResult(groupInfo, Activity.RESULT_OK, shadowOf(group).getResultIntent());
		assertEquals(0, managers().findChattingTask("g1").getPush());
		assertEquals(0, server.find("chatTasks", "taskId", "g1").path("group").path("push").asInt());
		nav.findViewById(R.id.setting).performClick();
		assertEquals(DiscoverSettingPreference.class.getName(), next(nav).getComponent().getClassName());
		row(3).findViewById(R.id.btn_task_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> tasks.getCount() == 4));
		assertTrue(rows(tasks).get(3).contains("老王"));
		assertEquals("[\"u2\"]", server.find("chatTasks", "taskId", "t1").path("members").toString());
	}

	@Test
	public void chatShowsStoredThenNewerMessagesPagesBackAndUpdatesTheTaskList() throws Exception {
		for (int i = 0; i < 25; i++)
			say("t1", i % 2 == 0 ? "u2" : "u1", "第" + i + "条", 1735676000000L + i);
		chatTab();
		ActivityController<ChattingActivity> c = chat(4);
		ListView list = (ListView) c.get().findViewById(R.id.msg_list);
		assertEquals(21, list.getCount());
		assertTrue(rows(list).get(1).startsWith("第5条"));
		shadowOf(list).performItemClick(0);
		assertTrue(await(() -> list.getCount() == 29));
		assertTrue(rows(list).get(1).startsWith("明天一起去集市吗？ | 小红"));
		c.pause().stop();
		idle(500);
		c.destroy();
		say("t1", "u2", "到了吗", System.currentTimeMillis());
		c = chat(4);
		List<String> rows = rows((ListView) c.get().findViewById(R.id.msg_list));
		assertEquals(30, rows.size());
		assertTrue(rows.get(1).startsWith("明天一起去集市吗？"));
		assertTrue(rows.get(29).startsWith("到了吗 | 小红"));
		c.get().finish();
		assertTrue(rows(tasks).get(3).contains("小红 | 到了吗"));
		assertTrue(rows(tasks).get(4).contains("老王"));
		c = chat(1);
		assertEquals("欢迎加入邻里群", ((android.widget.TextView) c.get().findViewById(R.id.chat_notice)).getText().toString());
		assertEquals(2, ((ListView) c.get().findViewById(R.id.msg_list)).getCount());
	}

	@Test
	public void chatSendsTextStickerImageAndAudioWithPlaceholdersAndRetry() throws Exception {
		chatTab();
		final ChattingActivity chat = chat(4).get();
		ListView list = (ListView) chat.findViewById(R.id.msg_list);
		((EditText) chat.findViewById(R.id.comment_text)).setText("你好");
		chat.findViewById(R.id.btn_send_message).performClick();
		assertEquals("你好", sent(chat, 0).path("message").asText());
		chat.findViewById(R.id.btn_sticker).performClick();
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertTrue(last(list).startsWith("[大笑]"));
		assertEquals("s2", sent(chat, 0).path("sticker").path("id").asText());
		chat.findViewById(R.id.btn_picture).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		File picture = new File(app().getCacheDir(), "p.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		String image = sent(chat, 1).path("message").asText();
		assertTrue(new ImageCache(app().getSystemManager().getImageCacheDir()).getFile(ZhiyueUrl.genImageUrl0(image)).exists());
		ImageView shown = (ImageView) list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.chat_image);
		assertTrue(await(() -> shown.getDrawable() != null));
		shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		chat.findViewById(R.id.btn_audio).performClick();
		Files.write(new File(shadowOf(chat.recorder).getOutputPath()).toPath(), new byte[] { 1, 2, 3 });
		idle(1000);
		chat.findViewById(R.id.btn_audio).performClick();
		JsonNode audio = sent(chat, 2);
		File copy = new File(app().getSystemManager().getAudioDir(), audio.path("message").asText());
		assertTrue(copy.exists());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(list).performItemClick(list.getCount() - 1);
		assertTrue(chat.players.isPlaying(audio.path("id").asText()));
		server.stop();
		((EditText) chat.findViewById(R.id.comment_text)).setText("再见");
		chat.findViewById(R.id.btn_send_message).performClick();
		assertTrue(await(() -> last(list).equals("再见 | 发送失败，点击重试")));
		server.start(8080);
		shadowOf(list).performItemClick(list.getCount() - 1);
		assertEquals("再见", sent(chat, 0).path("message").asText());
		assertEquals(list.getCount() - 1, chat.manager.getChattingMessages().getMessages().size());
	}

	static String last(ListView list) {
		List<String> rows = rows(list);
		return rows.get(rows.size() - 1);
	}

	/** The last message shows as being sent, then as sent: the server's copy of it, of the type. */
	JsonNode sent(ChattingActivity chat, int type) throws Exception {
		ListView list = (ListView) chat.findViewById(R.id.msg_list);
		assertTrue(last(list).endsWith("发送中…"));
		assertTrue(await(() -> !last(list).endsWith("发送中…")));
		assertFalse(last(list).endsWith("点击重试"));
		ArrayNode all = server.list("mpMessages");
		JsonNode m = all.get(all.size() - 1);
		assertEquals(type, m.path("type").asInt());
		assertNotNull(m.path("id"));
		return m;
	}
}
