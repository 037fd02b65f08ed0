/*
 * Checks how the application switches its current app. The default app "portal" is not a sub app
 * and opens the square. Each listed sub app, once its build parameters are loaded, reports its own
 * main screen class and has the square above it. Each app's context object survives switching by
 * id, while leaving a sub app through reset2DefaultAppId drops that app's context, so the next
 * visit gets a new one.
 */
package com.dormevio.zhiyue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.mommy.MommyActivity;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.dormevio.zhiyue.android.view.navigation.GridMenuActivity;
import com.dormevio.zhiyue.android.view.navigation.SplitMenuWithHeadLineActivity;
import com.dormevio.zhiyue.android.view.navigation.VerticalMenuActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Switching between the default app (the square) and the sub apps, and each app's main screen. */
@RunWith(RobolectricTestRunner.class)
public class ZhiyueApplicationTest extends TestSupport {

	@Test
	public void defaultAppIsTheSquare() {
		assertFalse(app().isSubApp());
		assertEquals("portal", app().getAppId());
		assertEquals(AppSquareActivity.class, app().getCurMainActivity());
		assertNull(app().getSupperActivity());
		assertTrue(app().isQrSupportApp());
	}

	@Test
	public void subAppsOpenTheMainScreenOfTheirTypeAndNav() throws Exception {
		// A LinkedHashMap runs the apps in a fixed order, and the id passed as the assertion
		// message names the app that fails.
		Map<String, Class<?>> mains = new LinkedHashMap<>();
		mains.put("news", MainFrameActivity.class);
		mains.put("city", FixNavActivity.class);
		mains.put("grid", GridMenuActivity.class);
		mains.put("split", SplitMenuWithHeadLineActivity.class);
		mains.put("books", VerticalMenuActivity.class);
		mains.put("mommy", MommyActivity.class);
		for (Map.Entry<String, Class<?>> e : mains.entrySet()) {
			app().reset2App(e.getKey());
			// The main screen is asked for only after the sub app's build parameters have been
			// loaded with REMOTE_FIRST.
			app().getZhiyueModel().loadBuildParam(ExcuteType.REMOTE_FIRST);
			assertTrue(app().isSubApp());
			assertEquals(e.getKey(), e.getValue(), app().getCurMainActivity());
			assertEquals(AppSquareActivity.class, app().getSupperActivity());
			assertFalse(app().inchargeAppId("portal"));
			assertTrue(app().inchargeAppId(e.getKey()));
			// Returning to the default app after each id keeps one sub app's state out of the next
			// one's checks.
			app().reset2DefaultAppId();
		}
	}

	@Test
	public void contextsAreKeptUntilTheSubAppIsLeft() {
		AppContext square = app().getAppContext();
		app().reset2App("news");
		AppContext news = app().getAppContext();
		// Switching to "portal" by id gives back the same square context, and switching to "news"
		// again without reset2DefaultAppId keeps the news context.
		app().reset2App("portal");
		assertSame(square, app().getAppContext());
		app().reset2App("news");
		assertSame(news, app().getAppContext());
		app().reset2DefaultAppId();
		assertSame(square, app().getAppContext());
		// After reset2DefaultAppId the old news context is not reused; this switch yields a
		// different one.
		app().reset2App("news");
		assertNotSame(news, app().getAppContext());
	}

	@Test
	public void anIdDifferingOnlyInCaseIsNoSubAppButIsLeft() {
		AppContext square = app().getAppContext();
		// The id in capitals gets a context of its own rather than the square's, yet it is not a
		// sub app; reset2DefaultAppId still restores the original square context.
		app().reset2App("PORTAL");
		assertNotSame(square, app().getAppContext());
		assertFalse(app().isSubApp());
		app().reset2DefaultAppId();
		assertSame(square, app().getAppContext());
	}
}
