/*
 * Robolectric tests check that tapping a sub app in the square shows its splash, which sets the
 * current app id and starts the main screen that fits that app. For six app ids paired with their
 * expected main activity classes, the test checks the class, the Chinese app name taken from the
 * server, and that every normal clip of the app appears on screen. It then checks that back
 * returns to the square with CLEAR_TOP, leaving the app no longer in sub-app mode. The square
 * opened from that back intent is reused by the next round of the loop. The second test shows that
 * a splash started without an app id finishes and starts nothing.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.mommy.MommyActivity;
import com.dormevio.zhiyue.android.view.navigation.GridMenuActivity;
import com.dormevio.zhiyue.android.view.navigation.SplitMenuWithHeadLineActivity;
import com.dormevio.zhiyue.android.view.navigation.VerticalMenuActivity;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2: a tap in the square opens the sub app's splash, its main screen by its type and nav, and back to the square. */
@RunWith(RobolectricTestRunner.class)
public class SubAppTest extends TestSupport {

	@Test
	public void eachSubAppOpensItsMainScreenAndLeavesToTheSquare() throws Exception {
		// mains and ids are paired by index, so the two arrays must stay in the same order and be
		// the same length.
		Class<?>[] mains = { MainFrameActivity.class, FixNavActivity.class, GridMenuActivity.class, SplitMenuWithHeadLineActivity.class,
				VerticalMenuActivity.class, MommyActivity.class };
		String[] ids = { "news", "city", "grid", "split", "books", "mommy" };
		Activity square = square();
		for (int i = 0; i < ids.length; i++) {
			Activity splash = tapApp(square, ids[i]);
			assertEquals(ids[i], app().getAppId());
			Activity main = open(next(splash));
			assertTrue(splash.isFinishing());
			// The app id is the assertion message, so a failure names the app that opened the
			// wrong screen.
			assertEquals(ids[i], mains[i], main.getClass());
			assertEquals(server.find("apps", "appId", ids[i]).path("name").asText(), app().getAppChName());
			// Only this app's clips whose columnType is normal are required to show their names.
			for (JsonNode clip : server.list("clips"))
				if (clip.path("app").asText().equals(ids[i]) && clip.path("columnType").asText().equals("normal"))
					assertTrue(ids[i] + ": " + texts(main), texts(main).contains(clip.path("name").asText()));
			main.onBackPressed();
			assertTrue(main.isFinishing());
			Intent back = next(main);
			assertEquals(AppSquareActivity.class.getName(), back.getComponent().getClassName());
			// Checks that the FLAG_ACTIVITY_CLEAR_TOP bit is set in the back intent's flags.
			assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			square = open(back);
			assertFalse(app().isSubApp());
			// The square's text starts with the square's own name once the sub app has been left.
			assertTrue(texts(square).startsWith(app().getAppChName() + " | "));
		}
	}

	@Test
	public void aBlankAppIdFinishesTheSplash() throws Exception {
		// The intent carries no app id at all.
		Activity splash = open(new Intent(app(), SquareSplashActivity.class));
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(app().isSubApp());
	}
}
