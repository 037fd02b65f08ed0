package com.dormevio.zhiyue.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.service.MessageBroadcastReceiver;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AppScratchTest {

	@Test
	public void defaultApp() {
		ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
		assertEquals("portal", app.getAppId());
		assertEquals(AppParams.AppType.PORTAL, app.getAppType());
		assertEquals(AppSquareActivity.class, app.getCurMainActivity());
		assertTrue(app.isQrSupportApp());
		assertFalse(app.isSubApp());
		assertEquals("icon_portal", app.getAppParams().getIcon());
		assertEquals(AppParams.PushType.GETUI, app.getAppParams().getPushType());
		app.getUserSettings().setLastCid("abc");
		assertEquals("abc", app.getUserSettings().getLastCid());
		assertTrue(app.isFirstTime());
		app.setUsed();
		assertFalse(app.isFirstTime());
		app.reset2App("sub1");
		assertTrue(app.isSubApp());
		assertEquals(AppParams.AppType.MEDIA, app.getAppType());
		assertEquals(MainFrameActivity.class, app.getCurMainActivity());
		assertEquals(AppSquareActivity.class, app.getSupperActivity());
		app.reset2DefaultAppId();
		assertFalse(app.isSubApp());
	}

	@Test
	public void pushClientId() {
		ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
		assertEquals("", app.getUserSettings().getLastCid());
		app.initPush();
		shadowOf(Looper.getMainLooper()).idle();
		String cid = app.getSharedPreferences("push_sdk", Context.MODE_PRIVATE).getString("clientid", null);
		assertNotNull(cid);
		assertEquals(cid, app.getUserSettings().getLastCid());
	}

	@Test
	public void badges() {
		ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
		final int[] got = {-1};
		BadgeRefreshable r = new BadgeRefreshable() {
			public void refresh(int count) {
				got[0] = count;
			}
		};
		app.addBadgeUpdateRefreshable(r, BadgeRequestFactory.Type.CHATTING, "t1");
		assertEquals(0, got[0]);
		BadgeBroadcast.addCount(app, BadgeRequestFactory.Type.CHATTING, "t1", 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, got[0]);
		BadgeBroadcast.addCount(app, BadgeRequestFactory.Type.CHATTING, "t1", 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, got[0]);
		assertEquals(3, app.getBadgeTypeTree().getTotal(BadgeRequestFactory.Type.CHATTING));
	}

	@Test
	public void pushNotice() {
		ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.igexin.sdk.action");
		intent.putExtra("action", 10001);
		intent.putExtra("payload", "{\"type\":\"SYSTEM_MESSAGE\",\"title\":\"Hi\",\"text\":\"a message\"}".getBytes());
		new MessageBroadcastReceiver().onReceive(app, intent);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("a message", n.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(n.contentIntent);
		assertEquals(1, app.getBadgeTypeTree().getCount(BadgeRequestFactory.Type.USER_MSG, "-1"));
	}

	@Test
	public void imageFetch() throws Exception {
		Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] bytes = png.toByteArray();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
		try {
			ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
			ZhiyueScopedImageFetcher f = app.createScopedImageFetcher();
			ImageView iv = new ImageView(app);
			final Bitmap[] got = {null};
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/x";
			f.loadImageByUrl(url, iv, new ImageWorker.ImageQuery.Callback() {
				public void handle(ImageWorker.ImageQuery q, Bitmap bitmap) {
					got[0] = bitmap;
				}
			});
			for (int i = 0; i < 100 && got[0] == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotNull(got[0]);
			assertEquals(40, got[0].getWidth());
			assertSame(got[0], ((BitmapDrawable) iv.getDrawable()).getBitmap());
			assertTrue(new File(f.getLocalFileName(url)).exists());
			assertTrue(f.getLocalFileName(url).endsWith(ImageCache.hashKeyForDisk(url) + ".jpg"));
			ImageWorker.recycleImageViewChilds(iv);
			assertTrue(got[0].isRecycled());
		} finally {
			server.stop(0);
		}
	}
}
