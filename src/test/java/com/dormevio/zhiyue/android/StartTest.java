/*
 * Starts the app from its launcher against the local server and checks the first two screens. The
 * splash must request the notification permission, finish, and start the app square. The square's
 * list must then hold, in the server's order, the name of every server app whose type is not
 * PORTAL.
 */
package com.dormevio.zhiyue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher loads the startup from the server and opens the app square with the server's apps. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

	@Test
	public void launcherOpensTheSquareWithTheServersApps() throws Exception {
		// Taking back the grant made in setup is what makes the splash request the permission that
		// is checked below.
		shadowOf(app()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
		Activity splash = open(new Intent(app(), SplashActivity.class));
		final Activity square = open(next(splash));
		assertTrue(square instanceof AppSquareActivity);
		assertTrue(splash.isFinishing());
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
		// The list fills in the background from the server, so the test waits for rows before it
		// reads them.
		assertTrue(await(() -> ((ListView) square.findViewById(R.id.app_list)).getCount() > 0));
		print(square);
		ListView list = (ListView) square.findViewById(R.id.app_list);
		List<String> names = new ArrayList<>();
		// The expected names come from the server's own data, so the list must match both the
		// content and the order.
		for (JsonNode a : server.list("apps"))
			if (!"PORTAL".equals(a.path("type").asText()))
				names.add(a.path("name").asText());
		List<String> listed = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			listed.add(((BuildParam) list.getItemAtPosition(i)).getName());
		assertEquals(names, listed);
		assertTrue(texts(square).contains(names.get(0)));
		assertEquals(AppParams.AppType.PORTAL, app().getAppType());
	}
}
