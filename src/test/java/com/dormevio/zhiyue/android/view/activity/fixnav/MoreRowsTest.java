/*
 * Tests rows of the more tab. Each test enters the city app as xiaoming, opens a row by position
 * through row, and works the screen that row starts. ok types into the screen's text field and
 * presses the header's right button, the confirm step shared by search and scan. Positions 3, 4
 * and 5 are tied to the tab's list order.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.view.utils.notification.ZhiyueNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J23: the more tab's setting, search and scan rows open their screens, which do their work. */
@RunWith(RobolectricTestRunner.class)
public class MoreRowsTest extends TestSupport {

	static Activity row(int i) throws Exception {
		enter("city", "xiaoming");
		Activity nav = tab(null);
		ListView list = (ListView) nav.findViewById(R.id.dt);
		// The row view is built from the adapter for that position and clicked directly, without
		// needing it on screen.
		list.getAdapter().getView(i, null, list).performClick();
		return open(next(nav));
	}

	static void ok(Activity a, String typed) {
		type(a, R.id.text, typed);
		a.findViewById(R.id.btn_header_right_0).performClick();
	}

	@Test
	public void theSoundSwitchTurnedOffSilencesTheNotice() throws Exception {
		CheckBox sound = (CheckBox) row(3).findViewById(R.id.setting_sound);
		assertTrue(sound.isChecked());
		// Once sound is off, the notification's defaults are 0, so no default sound is used, yet a
		// vibrate pattern is still set.
		sound.performClick();
		ZhiyueNotification.notify(app(), app().getUserSettings(), NoticeType.SYSTEM_MESSAGE, 1, "city", "新回复", "老王回复了你", "{}");
		Notification n = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals(0, n.defaults);
		assertNotNull(n.vibrate);
	}

	@Test
	public void searchListsTheAppsArticlesHoldingTheWordsAndRefusesNone() throws Exception {
		Activity search = row(4);
		// A query of only a space counts as empty and is refused.
		ok(search, " ");
		assertEquals("请输入要搜索的词", toast());
		ok(search, "上午9点");
		ListView list = (ListView) search.findViewById(R.id.list);
		// Exactly two of the app's articles hold the words, and row 1 opens the matching article.
		assertTrue(await(() -> list.getCount() == 2));
		assertEquals("[本周末社区集市开张, 停水通知]", rows(list).toString());
		shadowOf(list).performItemClick(1);
		assertTrue(texts(open(next(search))).contains("周三上午9点至下午3点停水"));
	}

	@Test
	public void aScannedAddressOpensAndOtherTextIsShown() throws Exception {
		Activity scan = row(5);
		assertTrue(texts(scan).startsWith("扫一扫"));
		// Scanned text that is not an address is shown in the name field.
		ok(scan, "会员卡 123");
		assertEquals("会员卡 123", ((TextView) scan.findViewById(R.id.name)).getText().toString());
		// A scanned address is opened with ACTION_VIEW instead of being shown.
		ok(scan, "http://127.0.0.1:8080/share/a19");
		Intent page = next(scan);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://127.0.0.1:8080/share/a19", page.getDataString());
	}
}
