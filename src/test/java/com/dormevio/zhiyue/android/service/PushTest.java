/*
 * Drives the app's push handling end to end under Robolectric. The push SDK's broadcasts are
 * imitated with push and notice, the fake server records the client id, and the shadow
 * notification manager and vibrator show what each notice produced. Most tests first run start,
 * which walks the launcher to the square activity so the push service runs and the app counts as
 * in use; pausing that activity makes the app count as in the background. Tapping a notice replays
 * its saved content intent through the splash and each activity it opens in turn.
 */
package com.dormevio.zhiyue.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingTaskListActivity;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageCenterActivity;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.igexin.slavesdk.MessageManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J24: the push client id reaches the server; notices are posted, tapped, shown in the app and counted on badges. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends TestSupport {
	/**
	 * A system-message notice whose title and text the posted notifications should show.
	 */
	static final String NOTICE = "{\"type\":\"SYSTEM_MESSAGE\",\"title\":\"新回复\",\"text\":\"老王回复了你\"}";

	/** The launcher's start up to the square, resumed (the app in use). */
	ActivityController<AppSquareActivity> start() throws Exception {
		// Opens the splash, builds the activity it starts next as the square, then idles so
		// startup work and the client-id upload can run.
		Intent main = next(open(new Intent(app(), SplashActivity.class)));
		ActivityController<AppSquareActivity> square = Robolectric.buildActivity(AppSquareActivity.class, main).setup();
		idle(500);
		return square;
	}

	/** A broadcast as the push SDK sends it. */
	static void push(int action, String key, Object value) throws Exception {
		// The intent targets the push SDK's action and this package with the action code under
		// "action"; a String value goes in as a string extra and any other value is cast to bytes,
		// and the idle lets the receiver handle it.
		Intent push = new Intent(MessageManager.ACTION).setPackage(app().getPackageName()).putExtra("action", action);
		app().sendBroadcast(value instanceof String ? push.putExtra(key, (String) value) : push.putExtra(key, (byte[]) value));
		idle(300);
	}

	static void notice(String json) throws Exception {
		// Notices arrive as UTF-8 JSON bytes under "payload" with action 10001.
		push(10001, "payload", json.getBytes("UTF-8"));
	}

	static List<Notification> notices() {
		return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
	}

	static String title(Notification n) {
		return n.extras.getString(Notification.EXTRA_TITLE);
	}

	@Test
	public void aNoticeTappedOpensTheSplashWhichEntersMainWithIt() throws Exception {
		ActivityController<AppSquareActivity> square = start();
		// The client id from the push SDK reaches the current user's record on the server and is
		// also stored as the last committed id.
		assertTrue(MessageManager.getInstance().isRunning());
		final ObjectNode me = server.find("users", "id", app().getZhiyueModel().getUserId());
		assertTrue(await(() -> me.has("clientId")));
		assertEquals(me.path("clientId").asText(), app().getUserSettings().getLastCid());
		// Pausing the square puts the app in the background, so the notice is posted rather than
		// only ringing.
		square.pause();
		notice(NOTICE);
		assertEquals(1, notices().size());
		Notification n = notices().get(0);
		assertEquals("新回复", title(n));
		assertEquals("老王回复了你", n.extras.getString(Notification.EXTRA_TEXT));
		// Replaying the tap opens the splash, which clears the notification.
		Activity splash = open(shadowOf(n.contentIntent).getSavedIntent());
		assertTrue(notices().isEmpty());
		// The splash enters main, which then forwards to the message centre for a system message.
		Activity main = open(next(splash));
		assertEquals(AppSquareActivity.class, main.getClass());
		assertEquals(VipMessageCenterActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void theMemberCentresBadgeCountsTheServersNewMessagesAndTheNotices() throws Exception {
		ActivityController<AppSquareActivity> square = start();
		// Logging in and resuming the square lets the badge count load from the server.
		new Login(square.get(), "laowang", "123456").execute();
		idle(500);
		square.pause().resume();
		ActivityController<VipCenterActivity> vip = Robolectric.buildActivity(VipCenterActivity.class).setup();
		final TextView count = (TextView) vip.get().findViewById(R.id.getMsgsCount);
		assertTrue(await(() -> count.getVisibility() == View.VISIBLE));
		// n is the server's count of new messages as shown on the badge.
		int n = Integer.parseInt(count.getText().toString());
		notice(NOTICE);
		// While the member centre exists, each notice adds one to its badge.
		assertEquals(String.valueOf(n + 1), count.getText().toString());
		// After the centre is destroyed a further notice leaves the old view at n + 1.
		vip.pause().stop().destroy();
		notice(NOTICE);
		assertEquals(String.valueOf(n + 1), count.getText().toString());
	}

	@Test
	public void aClientIdIsCommittedOnlyWhenItChanges() throws Exception {
		start();
		final ObjectNode me = server.find("users", "id", app().getZhiyueModel().getUserId());
		String cid = app().getUserSettings().getLastCid();
		// The server's record is changed behind the app, so repeating the committed id shows
		// whether it is uploaded again.
		me.put("clientId", "elsewhere");
		// The same id as the last committed one is not uploaded, so the server keeps "elsewhere".
		push(10002, "clientid", cid);
		idle(500);
		assertEquals("elsewhere", me.path("clientId").asText());
		// A new id is uploaded and then stored as the last cid.
		push(10002, "clientid", "cid2");
		assertTrue(await(() -> "cid2".equals(me.path("clientId").asText())));
		assertEquals("cid2", app().getUserSettings().getLastCid());
		server.stop(); // an upload that fails is sent again with the next broadcast
		push(10002, "clientid", "cid3");
		// With the server down the upload fails and the last cid stays cid2.
		assertEquals("cid2", app().getUserSettings().getLastCid());
		server.start(8080);
		push(10002, "clientid", "cid3");
		assertTrue(await(() -> "cid3".equals(app().getUserSettings().getLastCid())));
	}

	@Test
	public void inUseANoticeOnlyRingsAndVibratesElseItIsPostedWithItsCount() throws Exception {
		ActivityController<AppSquareActivity> square = start();
		// While in use a notice posts nothing and only vibrates, for 100 ms.
		notice(NOTICE);
		assertTrue(notices().isEmpty());
		assertEquals(100, shadowOf(app().getSystemService(Vibrator.class)).getMilliseconds());
		square.pause();
		// In the background two notices merge into one notification whose title carries the count.
		notice(NOTICE);
		notice(NOTICE);
		assertEquals(1, notices().size());
		assertEquals("新回复 (2)", title(notices().get(0)));
		// clearHistory resets the count, so the next title has no count.
		app().getNoticeServiceImpl().clearHistory();
		notice(NOTICE);
		assertEquals("新回复", title(notices().get(0)));
	}

	@Test
	public void soundAndVibrationFollowTheUsersNoticeSettings() throws Exception {
		ActivityController<AppSquareActivity> square = start();
		square.pause();
		UserSettings settings = app().getUserSettings();
		// The user's notice switches are stored under this prefix, which includes the user id,
		// followed by "sound" or "shock".
		String key = "notice_" + app().getZhiyueModel().getUserId() + "_";
		notice(NOTICE);
		// By default a notice plays the default sound and vibrates.
		assertEquals(Notification.DEFAULT_SOUND, notices().get(0).defaults);
		assertNotNull(notices().get(0).vibrate);
		settings.setBool(key + "sound", false);
		settings.setBool(key + "shock", false);
		notice(NOTICE);
		// With both switches off the notification has no defaults and no vibrate pattern.
		assertEquals(0, notices().get(0).defaults);
		assertNull(notices().get(0).vibrate);
		// Back in use with vibration off, a notice does not vibrate at all.
		square.resume();
		notice(NOTICE);
		assertFalse(shadowOf(app().getSystemService(Vibrator.class)).isVibrating());
		assertEquals(0, shadowOf(app().getSystemService(Vibrator.class)).getMilliseconds());
	}

	/**
	 * A chat notice carries its task id under "id".
	 */
	static String chat(String task, String text) {
		return "{\"type\":\"CHATTING\",\"title\":\"小红\",\"text\":\"" + text + "\",\"id\":\"" + task + "\"}";
	}

	@Test
	public void theTapOnTwoChatNoticesOpensTheSecondOnesChat() throws Exception {
		ActivityController<AppSquareActivity> square = start();
		new Login(square.get(), "xiaoming", "123456").execute();
		idle(500);
		square.pause();
		// Two chat notices in the background collapse into one notification, and its tap targets
		// the later task, 201.
		notice(chat("101", "在吗"));
		notice(chat("201", "开会了"));
		assertEquals(1, notices().size());
		// The chain is tap, splash, main and then the task list, which goes on to the chat of task
		// 201.
		Activity main = open(next(open(shadowOf(notices().get(0).contentIntent).getSavedIntent())));
		Activity list = open(next(main));
		assertEquals(ChattingTaskListActivity.class, list.getClass());
		assertEquals("201", next(list).getStringExtra(ChattingActivity.TASK_ID));
	}

	@Test
	public void aChatNoticeReloadsTheOpenTaskListFromTheServer() throws Exception {
		// Enters the app and opens its chatting tab, whose merged list shows the user's chat
		// tasks.
		enter("city", "xiaoming");
		Activity nav = tab(ClipMeta.ColumnType.chatting);
		ListView tasks = (ListView) nav.findViewById(R.id.chatted_merged_list);
		assertTrue(await(() -> tasks.getAdapter() != null));
		// say puts the message on the server first, so the reload that the notice triggers picks
		// it up.
		say("201", "u3", "开会了", System.currentTimeMillis());
		notice(chat("201", "开会了"));
		// Row 1 now shows the group name and the new text, and the task is marked as modified.
		assertTrue(await(() -> rows(tasks).get(1).contains("邻里群 | 开会了")));
		assertTrue(app().getZhiyueModel().getChattingMessageManagers().getManagers("u1").findChattingTask("201").isModified());
		// A task the app has not seen yet is added on the server, so only a reload of the list can
		// show it.
		ObjectNode task = server.list("chatTasks").addObject().put("taskId", "202").put("app", "city").put("type", 2).put("time", 1L);
		task.putArray("members").add("u1").add("u3");
		task.putObject("group").put("id", "g2").put("name", "跑步群");
		say("202", "u3", "周六跑步", System.currentTimeMillis());
		notice(chat("202", "周六跑步"));
		assertTrue(await(() -> rows(tasks).get(1).contains("跑步群 | 周六跑步")));
	}

	@Test
	public void aChatNoticeTappedFromAColdStartOpensItsTasksOwnChat() throws Exception {
		enter("city", "xiaoming");
		server.stop(); // the list fails to load: the chat still opens, under the tab's title
		notice(chat("104", "在吗"));
		Intent tap = shadowOf(notices().get(0).contentIntent).getSavedIntent();
		// The chain is tap, splash, main and then the chat itself.
		assertTrue(texts(open(next(open(next(open(tap)))))).startsWith("聊天"));
		server.start(8080);
		app().reset2DefaultAppId(); // a new start: no task list in memory
		enter("city", "xiaoming");
		// The same saved tap is replayed after the new start, and main now opens the fixed-nav
		// screen.
		Intent main = next(open(tap));
		Activity nav;
		synchronized (server) { // the chat tab's list loads while the server is slow
			nav = open(main);
		}
		assertEquals(FixNavActivity.class, nav.getClass());
		// With the server up, the chat opens under a title other than the tab's.
		assertTrue(texts(open(next(nav))).startsWith("老王"));
	}
}
