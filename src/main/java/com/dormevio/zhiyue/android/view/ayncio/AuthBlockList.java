/*
 * Runs the server block call for one user id in a background task and hands a CommitResult to the
 * callback, catching any failure into that result instead of throwing, so success and failure are
 * read from the same object.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Adds an author to the current user's block list on the server.
 */
public class AuthBlockList {

	public interface CommitCallback {
		void handle(CommitResult result);
	}

	public static class CommitResult {
		public Exception e;
		public ActionMessage message;
	}

	final ZhiyueModel zhiyueModel;

	public AuthBlockList(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void blockAuth(final String userId, final CommitCallback callback) {
		new AsyncTask<Void, Void, CommitResult>() {
			@Override
			protected CommitResult doInBackground(Void... params) {
				// On failure message stays null and e holds the cause.
				CommitResult result = new CommitResult();
				try {
					result.message = zhiyueModel.getApi().blockUser(userId);
				} catch (Exception e) {
					result.e = e;
				}
				return result;
			}

			@Override
			protected void onPostExecute(CommitResult result) {
				// A null callback is allowed; the block request is still sent.
				if (callback != null)
					callback.handle(result);
			}
		}.execute();
	}
}
