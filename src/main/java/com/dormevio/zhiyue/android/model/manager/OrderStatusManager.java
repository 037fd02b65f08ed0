/*
 * Caches each shop item's liked Status in a map guarded by its own lock. query asks the server
 * only on a miss, set overwrites an entry when a screen changes it, and clear empties the map on a
 * user change.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * Whether the user likes each shop item: asked from the server once, then kept as the screens
 * change it.
 */
public class OrderStatusManager {
	/** A shop item's state for the user. */
	public static class Status {
		boolean liked;

		Status() {
		}

		Status(boolean liked) {
			this.liked = liked;
		}

		public boolean isLiked() {
			return liked;
		}
	}

	final ZhiyueApi api;
	final Map<String, Status> statuses = new HashMap<>();

	public OrderStatusManager(ZhiyueApi api) {
		this.api = api;
	}

	public Status query(String orderItemId) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		synchronized (statuses) {
			// The check uses containsKey under the lock, but the server call runs outside it, so
			// two threads can both ask for the same item and the later put wins.
			if (statuses.containsKey(orderItemId))
				return statuses.get(orderItemId);
		}
		Status status = api.getShopStatus(orderItemId);
		// A null status is not cached, so the next query asks the server again.
		if (status != null)
			synchronized (statuses) {
				statuses.put(orderItemId, status);
			}
		return status;
	}

	public void set(String orderItemId, boolean liked) {
		synchronized (statuses) {
			statuses.put(orderItemId, new Status(liked));
		}
	}

	public void clear() {
		synchronized (statuses) {
			statuses.clear();
		}
	}
}
