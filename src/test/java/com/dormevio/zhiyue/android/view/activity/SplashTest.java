/*
 * Tests the start-up path through SplashActivity: the stored splash ad shown by SplashAdActivity
 * before main opens, the member gate that keeps a member app at the splash until login, and
 * finish, which decides when the splash may move on. The ad's name and seconds come from the
 * portal app's resource on the fake server; one start stores them in the user settings, and the
 * next start shows them. Results between activities are handed back with receiveResult.
 */
package com.dormevio.zhiyue.android.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J3 the splash ad and J4 the member gate, and the finish mask they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends TestSupport {

	static Intent launcher() {
		return new Intent(app(), SplashActivity.class);
	}

	static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void theStoredAdShowsOnTheNextStartForItsSecondsBeforeMainOpens() throws Exception {
		// A first start up to the square stores the portal's splash name and seconds.
		square();
		JsonNode res = server.find("apps", "appId", "portal").path("resource");
		UserSettings settings = app().getUserSettings();
		assertEquals(res.path("splash").asText(), settings.getStoredSplashName());
		assertEquals(res.path("splashTime").asInt(), settings.getStoredSplashTime());
		Activity splash = open(launcher());
		Intent adIntent = next(splash);
		assertEquals(SplashAdActivity.class.getName(), screen(adIntent));
		Activity ad = open(adIntent);
		// Opening the ad records one show on the server under the ad's name.
		assertTrue(await(() -> server.list("shows").size() == 1));
		assertEquals(res.path("splash").asText(), server.list("shows").get(0).path("id").asText());
		// One second before the ad's time runs out it is still open and the splash has not moved
		// on.
		idle(res.path("splashTime").asInt() * 1000 - 1000);
		assertFalse(ad.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		idle(1000);
		assertTrue(ad.isFinishing());
		// Handing the ad's result back to the splash makes it open the square.
		shadowOf(splash).receiveResult(adIntent, Activity.RESULT_OK, null);
		assertEquals(AppSquareActivity.class.getName(), screen(next(splash)));
	}

	@Test
	public void aBlankSplashStoresTheDefaultsAndTurnsTheAdOff() throws Exception {
		((ObjectNode) server.find("apps", "appId", "portal").get("resource")).put("splash", "");
		// An ad is stored first, so the test shows the blank name on the server replacing it.
		app().getUserSettings().setSplashStoreInfo("ad_portal", 320, 480, 9);
		Activity splash = open(launcher());
		assertEquals(AppSquareActivity.class.getName(), screen(next(splash)));
		UserSettings settings = app().getUserSettings();
		assertEquals("", settings.getStoredSplashName());
		// The stored size and time fall back to 640 by 1136 and 4 seconds.
		assertEquals(640, settings.getStoredSplashWidth());
		assertEquals(1136, settings.getStoredSplashHeight());
		assertEquals(4, settings.getStoredSplashTime());
		// The next screen the splash starts finishes at once, and no show is recorded.
		assertTrue(open(next(splash)).isFinishing());
		assertEquals(0, server.list("shows").size());
		// On the next start the square opens and nothing follows it, so no ad runs.
		splash = open(launcher());
		assertEquals(AppSquareActivity.class.getName(), screen(next(splash)));
		idle(1500);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void theFinishMaskWaitsForTheAdOnlyWhenOneIsStored() throws Exception {
		// With an ad stored, finish(2) twice starts nothing; only finish(1) opens the square and
		// ends the splash, and a later finish(3) starts nothing new.
		app().getUserSettings().setSplashStoreInfo("ad_portal", 640, 1136, 3);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).create().get();
		splash.finish(2);
		splash.finish(2);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
		splash.finish(1);
		assertEquals(AppSquareActivity.class.getName(), screen(shadowOf(splash).getNextStartedActivity()));
		assertTrue(splash.isFinishing());
		splash.finish(3);
		assertNull(shadowOf(splash).getNextStartedActivity());
		// With no ad stored, finish(2) alone opens the square.
		app().getUserSettings().setSplashStoreInfo("", 640, 1136, 4);
		SplashActivity blank = Robolectric.buildActivity(SplashActivity.class, launcher()).create().get();
		blank.finish(2);
		assertEquals(AppSquareActivity.class.getName(), screen(shadowOf(blank).getNextStartedActivity()));
		// the startup loads end in this test, not in the next one
		assertTrue(await(() -> splash.splashInitTask.getStatus() == AsyncTask.Status.FINISHED && blank.splashInitTask.getStatus() == AsyncTask.Status.FINISHED));
	}

	@Test
	public void aMemberAppWaitsAtItsGateUntilTheLoginEntersMain() throws Exception {
		// A member app's splash stays put even after four seconds, shows the login hint and marks
		// the user as changed.
		Activity splash = tapApp(square(), "club");
		idle(4000);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(texts(splash).contains(app().getString(R.string.splash_login_hint)));
		assertTrue(app().isUserChanged());
		splash.findViewById(R.id.btn_login).performClick();
		Intent loginIntent = next(splash);
		Activity login = open(loginIntent);
		// A wrong password shows an error toast and keeps the login screen open.
		login(login, "xiaoming", "654321");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("账号或密码错误"));
		assertFalse(login.isFinishing());
		login(login, "xiaoming", "123456");
		assertTrue(login.isFinishing());
		// The login's result code is handed back to the splash, which then opens the fixed-nav
		// main as user u1.
		shadowOf(splash).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		Activity main = open(next(splash));
		assertEquals(FixNavActivity.class, main.getClass());
		assertEquals("u1", app().getZhiyueModel().getUserId());
	}

	/**
	 * Fills in account and password, taps login and idles a second for the request to end.
	 */
	static void login(Activity login, String account, String password) throws Exception {
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		idle(1000);
	}
}
