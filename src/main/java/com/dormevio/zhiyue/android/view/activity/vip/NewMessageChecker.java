package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory.Type;

/**
 * While started, asks the server for the user's new counts every INTERVAL (at once on wakeUp)
 * and sets the badges: the user's messages, and each clip with new items.
 */
public class NewMessageChecker {
	/**
	 * 60 * 1000 ms is one check a minute.
	 */
	static final long INTERVAL = 60 * 1000L;

	final AppContext appContext;
	final Handler handler = new Handler(Looper.getMainLooper());
	boolean started;
	boolean checking;

	final Runnable tick = new Runnable() {
		@Override
		public void run() {
			check();
			// tick reschedules itself, so removing it from the handler is what ends the cycle.
			handler.postDelayed(this, INTERVAL);
		}
	};

	public NewMessageChecker(AppContext appContext) {
		this.appContext = appContext;
	}

	public void start() {
		if (!started) {
			started = true;
			// Posted, not run here, so the first check runs on the main looper like every later
			// one.
			handler.post(tick);
		}
	}

	/** Checks now, and then every INTERVAL from now. */
	public void wakeUp() {
		if (started) {
			// The pending tick is dropped first so there stays one cycle; otherwise each wakeUp
			// would add another.
			handler.removeCallbacks(tick);
			handler.post(tick);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
	}

	void check() {
		final ZhiyueModel zhiyueModel = appContext.getZhiyueModel();
		// There is at most one query at a time, and anonymous users are never checked.
		if (checking || zhiyueModel == null || zhiyueModel.isUserAnonymous())
			return;
		final String userId = zhiyueModel.getUserId();
		final AppCountsManager counts = zhiyueModel.getAppCountsManager();
		checking = true;
		new AsyncTask<Void, Void, AppCounts>() {
			@Override
			protected AppCounts doInBackground(Void... params) {
				try {
					return counts.queryAppCounts(userId);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(AppCounts result) {
				// Cleared before the other tests, so even a dropped result lets the next check
				// run.
				checking = false;
				// A failed query keeps the old badges, and a stop during the query drops its
				// result.
				if (result == null || !started)
					return;
				Context context = appContext.getApplication();
				BadgeBroadcast.setCount(context, Type.USER_MSG, "-1", result.getMessageNewCount());
				if (result.getClips() != null)
					for (String clipId : result.getClips().keySet())
						BadgeBroadcast.setCount(context, Type.CLIP, clipId, counts.isClipModified(clipId) ? 1 : 0);
			}
		}.execute();
	}
}
