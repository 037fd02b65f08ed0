/*
 * Each request is its own ApiCall with no progress view, whose onPreExecute fires the callback's
 * onBegin first. loadUserFollows passes the list or the failure straight through. Follow and
 * unfollow share one method that differs only by a flag, and its done replaces a failure with a -1
 * ActionMessage, so handle has a message to read on failure too.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.userfollow.UserFollowMetaList;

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
		new ApiCall<UserFollowMetaList>(null) {
			@Override
			protected void onPreExecute() {
				callback.onBegin();
			}

			@Override
			protected UserFollowMetaList call() throws Exception {
				return zhiyueModel.getApi().getUserFollows(userId);
			}

			@Override
			protected void done(Exception e, UserFollowMetaList follows) {
				callback.handle(e, follows);
			}
		}.execute();
	}

	public void followClip(String clipId, FollowTaskCallback callback) {
		follow(clipId, true, callback);
	}

	public void unfollowClip(String clipId, FollowTaskCallback callback) {
		follow(clipId, false, callback);
	}

	/**
	 * follow true follows the clip and false unfollows it; callback must not be null.
	 */
	private void follow(final String clipId, final boolean follow, final FollowTaskCallback callback) {
		new ApiCall<ActionMessage>(null) {
			@Override
			protected void onPreExecute() {
				callback.onBegin();
			}

			@Override
			protected ActionMessage call() throws Exception {
				return zhiyueModel.getApi().followClip(clipId, follow);
			}

			@Override
			protected void done(Exception e, ActionMessage result) {
				// E.g. a failure whose message is "timeout" arrives as code -1 with the text
				// "timeout", alongside the exception itself. On success the server's message is
				// passed as is.
				callback.handle(e, e == null ? result : new ActionMessage(-1, e.getMessage()));
			}
		}.execute();
	}
}
