/*
 * After a sub app's main screen is left and entered again, the user is missing from the model; the
 * test checks that opening the main screen loads it again. The screen should briefly show a dialog
 * built from the layout holding lay_root, and then the first article's title.
 */
package com.dormevio.zhiyue.android.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J5: a sub app opened again enters its main screen from the stored clips; the screen loads the user behind the dialog. */
@RunWith(RobolectricTestRunner.class)
public class LoadingEssentialDialogTest extends TestSupport {

	@Test
	public void theMainScreenLoadsTheMissingUserBehindTheDialog() throws Exception {
		Activity main = open(next(tapApp(square(), "news")));
		String userId = app().getZhiyueModel().getUserId();
		main.onBackPressed();
		Activity square = open(next(main));
		Intent mainIntent = next(tapApp(square, "news"));
		// This precondition makes the main screen take the loading path; no dialog may exist yet,
		// so the one found after open belongs to this screen.
		assertNull(app().getZhiyueModel().getUser());
		assertNull(ShadowDialog.getLatestDialog());
		main = open(mainIntent);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.findViewById(R.id.lay_root) != null);
		// The dialog is already closed when open returns, so loading has finished.
		assertFalse(dialog.isShowing());
		assertEquals(userId, app().getZhiyueModel().getUserId());
		// The expected title is read from the server's state rather than written here as a
		// literal.
		assertTrue(texts(main), texts(main).contains(server.find("articles", "id", "a1").path("title").asText()));
	}
}
