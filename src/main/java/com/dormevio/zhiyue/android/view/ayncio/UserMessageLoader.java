/*
 * Keeps, per list type, the accumulated UserMessages in a map that every successful load writes.
 * Each load-more reads that map for its next-page cursor and joins the new page onto it. start
 * cancels the current Loader before replacing it, so only one task is tracked at a time. loadNew
 * uses the given ExcuteType, and loadMore always reads from the server. The callback gets that
 * ExcuteType back with the result, so it can tell a local read from a remote one.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask.Status;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.message.UserMessages;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.util.HashMap;

/**
 * Loads the message-centre lists of a user by list type ("-1" all, "3" comments): loadNew reads
 * the first page, loadMore the following one. Each result holds all the messages loaded so far
 * for its type. One load runs at a time; getStatus and cancel act on it.
 */
public class UserMessageLoader {

	public interface Callback {
		void onBeginLoad();

		void handle(ExcuteType type, Result result);
	}

	public static class Result {
		public Exception e;
		public UserMessages UserMessages;
	}

	final ZhiyueModel zhiyueModel;
	/**
	 * Keyed by list type only, not by user: a successful loadNew replaces the type's entry and a
	 * loadMore extends it.
	 */
	final HashMap<String, UserMessages> loaded = new HashMap<String, UserMessages>();
	Loader loader;

	public UserMessageLoader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void loadNew(String userId, ExcuteType excuteType, String type, Callback callback) {
		start(userId, excuteType, type, false, callback);
	}

	public void loadMore(String userId, String type, Callback callback) {
		start(userId, ExcuteType.REMOTE_ONLY, type, true, callback);
	}

	/** FINISHED when no load runs. */
	public Status getStatus() {
		return loader == null ? Status.FINISHED : loader.getStatus();
	}

	/**
	 * Returns false when no load was ever started.
	 */
	public boolean cancel(boolean mayInterrupt) {
		return loader != null && loader.cancel(mayInterrupt);
	}

	private void start(String userId, ExcuteType excuteType, String type, boolean more, Callback callback) {
		// The previous loader is cancelled before the field is replaced; with none, cancel does
		// nothing.
		cancel(true);
		loader = new Loader(userId, excuteType, type, more, callback);
		loader.execute();
	}

	private class Loader extends AsyncTask<Void, Void, Result> {
		final String userId;
		final ExcuteType excuteType;
		final String type;
		final boolean more;
		final Callback callback;

		Loader(String userId, ExcuteType excuteType, String type, boolean more, Callback callback) {
			this.userId = userId;
			this.excuteType = excuteType;
			this.type = type;
			this.more = more;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			callback.onBeginLoad();
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				// A new load ignores what is stored and asks for the first page with a null
				// cursor; a load-more with nothing stored for its type does the same.
				UserMessages before = more ? loaded.get(type) : null;
				UserMessages page = zhiyueModel.getApi().getUserMessages(excuteType, userId, type, before == null ? null : before.getNext());
				// A missing page is turned into an exception, so handle gets a Result with e set
				// and no messages.
				if (page == null)
					throw new Exception("no messages");
				// after joins the new page with the earlier ones; a first page is stored as it is.
				result.UserMessages = before == null ? page : page.after(before);
				// Stored in the background step, so a following loadMore of the same type builds
				// on this result.
				loaded.put(type, result.UserMessages);
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			// The ExcuteType this loader was started with, which is REMOTE_ONLY for every
			// load-more.
			callback.handle(excuteType, result);
		}
	}
}
