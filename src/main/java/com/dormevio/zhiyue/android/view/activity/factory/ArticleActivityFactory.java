/*
 * Packs an article card atom and display flags into an intent for ArticleActivity, and reads them
 * back on the other side. Both start methods go through buildIntent. It refuses a null atom or one
 * without an article, and it serializes the atom to JSON. When buildIntent returns null, the start
 * methods return false without opening anything. The getInput methods are the reading half and use
 * the same key constants, so a key changed here changes it on both sides.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;

/**
 * Opens the article screen. The atom travels as JSON; the flags say which footer actions show.
 * needLoad asks the screen to fetch the full article from the server (list cards may carry only
 * a summary). The admin action flags are not needed by the screen. A false return means the atom could not be written and nothing was opened.
 */
public class ArticleActivityFactory {
	/**
	 * Extra keys shared by buildIntent and the getInput readers.
	 */
	static final String TITLE = "title", ATOM = "atom", LIKE = "like", SHARE = "share", LINK = "link",
			COMMENT = "comment", NEED_LOAD = "needLoad", FOOTER = "footer";

	public static boolean start(Activity activity, String title, CardMetaAtom atom, boolean like, boolean share,
			boolean link, boolean comment, boolean footer, int action) {
		// This overload always sets needLoad to true.
		return start(activity, title, atom, like, share, link, comment, true, footer, action);
	}

	public static boolean start(Activity activity, String title, CardMetaAtom atom, boolean like, boolean share,
			boolean link, boolean comment, boolean needLoad, boolean footer, int action) {
		Intent intent = buildIntent(activity, title, atom, like, share, link, comment, needLoad, footer, action);
		if (intent == null)
			return false;
		activity.startActivity(intent);
		// The push-right-in and fade-out animation follows every successful start in place of the
		// default transition.
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
		return true;
	}

	public static boolean startForResult(Activity activity, String title, CardMetaAtom atom, boolean like,
			boolean share, boolean link, boolean comment, boolean footer, int action, int requestCode) {
		// startForResult also sets needLoad to true; only the longer start overload lets a caller
		// turn it off.
		Intent intent = buildIntent(activity, title, atom, like, share, link, comment, true, footer, action);
		if (intent == null)
			return false;
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
		return true;
	}

	private static Intent buildIntent(Activity activity, String title, CardMetaAtom atom, boolean like,
			boolean share, boolean link, boolean comment, boolean needLoad, boolean footer, int action) {
		// An atom without an article is rejected here, before any intent is made.
		if (atom == null || atom.getArticle() == null)
			return null;
		Intent intent = new Intent(activity, ArticleActivity.class);
		try {
			// The atom travels as a JSON string; getInputAtom parses it back into a CardMetaAtom.
			intent.putExtra(ATOM, JsonWriter.writeValue(atom));
		} catch (JsonFormaterException e) {
			// A failure to write the atom is logged and gives a null intent, so the caller's start
			// returns false.
			e.printStackTrace();
			return null;
		}
		intent.putExtra(TITLE, title);
		intent.putExtra(LIKE, like);
		intent.putExtra(SHARE, share);
		intent.putExtra(LINK, link);
		intent.putExtra(COMMENT, comment);
		intent.putExtra(NEED_LOAD, needLoad);
		intent.putExtra(FOOTER, footer);
		return intent;
	}

	public static CardMetaAtom getInputAtom(Intent intent) {
		try {
			// A parse failure is logged and returns null, so the article screen must handle a null
			// atom.
			return JsonParser.getValueEx(intent.getStringExtra(ATOM), CardMetaAtom.class);
		} catch (DataParserException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getInputTitle(Intent intent) {
		return intent.getStringExtra(TITLE);
	}

	public static boolean getInputNeedLike(Intent intent) {
		// The like, share, link, comment and load flags each default to false when the extra is
		// missing.
		return intent.getBooleanExtra(LIKE, false);
	}

	public static boolean getInputNeedShare(Intent intent) {
		return intent.getBooleanExtra(SHARE, false);
	}

	public static boolean getInputShowLink(Intent intent) {
		return intent.getBooleanExtra(LINK, false);
	}

	public static boolean getInputNeedComment(Intent intent) {
		return intent.getBooleanExtra(COMMENT, false);
	}

	public static boolean getInputNeedLoad(Intent intent) {
		return intent.getBooleanExtra(NEED_LOAD, false);
	}

	public static boolean getInputNeedFooter(Intent intent) {
		// Unlike the other flags, the footer defaults to true when the extra is missing.
		return intent.getBooleanExtra(FOOTER, true);
	}
}
