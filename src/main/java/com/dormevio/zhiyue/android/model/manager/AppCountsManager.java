package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The user's new-item counts from the server, and per clip the server update time that the user
 * has already seen (kept locally): a clip whose server time is newer is modified.
 */
public class AppCountsManager {
	final ZhiyueApi api;
	final UserManager userManager;
	AppCounts appCounts;
	String countsUserId;
	/**
	 * Filled lazily by seen(). It stays null until first use and is never null afterwards.
	 */
	Map<String, Long> seenTimes;

	public AppCountsManager(ZhiyueApi api, UserManager userManager) {
		this.api = api;
		this.userManager = userManager;
	}

	private synchronized Map<String, Long> seen() {
		if (seenTimes == null) {
			try {
				seenTimes = api.readClipTimes();
			} catch (Exception e) {
				// an unreadable copy counts as nothing seen
			}
			if (seenTimes == null)
				seenTimes = new HashMap<>();
		}
		return seenTimes;
	}

	public synchronized long getOldClipUpdateTime(String clipId) {
		Long time = seen().get(clipId);
		// An unseen clip reads as 0, so any positive server time marks it modified.
		return time == null ? 0 : time;
	}

	/** Keeps the time as seen, and tells the server so that its counts start from it. */
	public void updateClipTime(String userId, String clipId, String time) {
		synchronized (this) {
			// Long.parseLong throws NumberFormatException on a non-numeric time before anything is
			// stored or sent.
			seen().put(clipId, Long.parseLong(time));
			try {
				// Safe to pass the field directly, because seen() has just made it non-null.
				api.storeClipTimes(seenTimes);
			} catch (IOException e) {
				// kept in memory at least
			}
		}
		// The server call is made outside the lock, so a slow network does not block the readers
		// of the times.
		try {
			api.updateClipTime(clipId, time);
		} catch (Exception e) {
			// the counts are only hints; the next visit sends the time again
		}
	}

	public synchronized boolean isClipModified(String clipId) {
		AppCounts counts = appCounts;
		Long time = counts == null || counts.getClips() == null ? null : counts.getClips().get(clipId);
		return time != null && time > getOldClipUpdateTime(clipId);
	}

	/** The counts loaded last for the user, else their stored copy. */
	public synchronized AppCounts getAppCounts(String userId) {
		// Reloads from the stored copy when nothing is held or the held counts belong to another
		// user.
		if (appCounts == null || !java.util.Objects.equals(userId, countsUserId)) {
			try {
				setCounts(userId, api.getAppCounts(ExcuteType.LOCAL, userId));
			} catch (Exception e) {
				// no stored copy
			}
		}
		// Null when no counts for this user were found, so another user's counts are never
		// returned.
		return java.util.Objects.equals(userId, countsUserId) ? appCounts : null;
	}

	public AppCounts queryAppCounts(String userId) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// Fetched outside the lock. Only storing the result is synchronized.
		AppCounts counts = api.getAppCounts(ExcuteType.REMOTE, userId);
		synchronized (this) {
			setCounts(userId, counts);
		}
		return counts;
	}

	private void setCounts(String userId, AppCounts counts) {
		// A null result keeps both the previous counts and their owner.
		if (counts != null) {
			appCounts = counts;
			countsUserId = userId;
		}
	}
}
