package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.userfollow.UserFollowMetaList;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * A user's followed clips, and follow / unfollow of a clip by the current user.
 */
public class UserFollowTask {

	public interface UserFollowsCallback {
		void onBegin();

		void handle(Exception e, UserFollowMetaList follows);
	}

	public interface FollowTaskCallback {
		void onBegin();

		/** result is never null: a failed call gives code -1 with the exception's message */
		void handle(Exception e, ActionMessage result);
	}

	final ZhiyueModel zhiyueModel;

	public UserFollowTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void loadUserFollows(final String userId, final UserFollowsCallback callback) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				callback.onBegin();
			}

			@Override
			protected Object doInBackground(Void... params) {
				try {
					return zhiyueModel.getApi().getUserFollows(userId);
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Exception)
					callback.handle((Exception) result, null);
				else
					callback.handle(null, (UserFollowMetaList) result);
			}
		}.execute();
	}

	public void followClip(String clipId, FollowTaskCallback callback) {
		follow(clipId, true, callback);
	}

	public void unfollowClip(String clipId, FollowTaskCallback callback) {
		follow(clipId, false, callback);
	}

	private void follow(final String clipId, final boolean follow, final FollowTaskCallback callback) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				callback.onBegin();
			}

			@Override
			protected Object doInBackground(Void... params) {
				try {
					return zhiyueModel.getApi().followClip(clipId, follow);
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Exception)
					callback.handle((Exception) result, new ActionMessage(-1, ((Exception) result).getMessage()));
				else
					callback.handle(null, (ActionMessage) result);
			}
		}.execute();
	}
}
