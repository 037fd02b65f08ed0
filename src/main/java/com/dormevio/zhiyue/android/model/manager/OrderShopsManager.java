/*
 * Caches order items per shop id in a map guarded by rwLocker and loads them page by page from the
 * api. loadNew serves a non-empty cached list or else fetches the first page. loadMore fetches the
 * page after a given list and merges it into the cached one, and clear drops a shop's entry. The
 * loaders also copy the list's data string into the current user's UserSettings when it differs
 * from the stored value.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class OrderShopsManager {
	/**
	 * Only non-empty first pages are stored, so a shop whose first page was empty is fetched again
	 * on each loadNew.
	 */
	final Map<String, OrderItemMetas> data = new TreeMap<>();
	final UserSettings userSettings;
	final ZhiyueApi api;
    final UserManager userManager;

	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

	public OrderShopsManager(ZhiyueApi api,
                             UserManager userManager,
                             UserSettings settings) {
		this.api = api;
		this.userSettings = settings;
        this.userManager = userManager;
	}

	public void clear(String shopId) {
		rwLocker.writeLock().lock();
		data.remove(shopId);
		rwLocker.writeLock().unlock();
	}

	public OrderItemMetas loadNew(String shopId, String pageSize)
			throws HttpException, DataParserException {
		OrderItemMetas metas = getItems(shopId);
		if (metas != null && metas.size() > 0)
			return metas;

		// Fetched without holding the lock, with "0" as the cursor of the first page.
		metas = api.getShopItems(shopId, "0", pageSize);
		try {
			rwLocker.writeLock().lock();

			if (metas != null && metas.size() > 0)
				data.put(shopId, metas);

			// The user's stored order data is written only when the new value is non-blank and
			// differs from the saved one, so an unchanged value causes no settings write.
			if (userManager.getUser() != null
					&& StringUtils.isNotBlank(metas.getData())
					&& !StringUtils.equals(
							userSettings.getOrderUserData(userManager
									.getUser().getId()), metas.getData()))
				userSettings.setOrderUserData(userManager.getUser()
						.getId(), metas.getData());
		} catch (Throwable e) {
			// failures while caching are ignored; the loaded items are still returned
		} finally {
			rwLocker.writeLock().unlock();
		}
		return metas;
	}

	public OrderItemMetas getItems(String shopId) {
		try {
			rwLocker.readLock().lock();
			return data.get(shopId);
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * Returns how many items the fetched page held, or, on a first load, the size of the list
	 * loadNew returned. A list whose next value is zero or negative has no further page, so 0 is
	 * returned without a request.
	 */
	public int loadMore(String shopId, OrderItemMetas old, String pageSize)
			throws HttpException, DataParserException {
		OrderItemMetas metas = getItems(shopId);
		if (metas == null && old == null) {
			metas = loadNew(shopId, pageSize);
			return metas == null ? 0 : metas.size();
		}

		if (old.getLongNext() <= 0)
			return 0;

		final OrderItemMetas more = api.getShopItems(shopId, old.getNext(),
				pageSize);
		try {
			rwLocker.writeLock().lock();
			// The cache may have changed while the request ran without the lock, so it is read
			// again; if it was cleared meanwhile, the page is merged into the caller's old one.
			metas = getItems(shopId);
			if (metas == null)
				metas = old;

			// A page is merged if it has items or a non-blank next value. An empty page that still
			// carries a cursor therefore advances the list's next value without adding items.
			if (more != null && (more.size() > 0|| StringUtils.isNotBlank(more.getNext()))) {
				metas.getItems().addAll(more.getItems());
				metas.setNext(more.getNext());
			}

			if (userManager.getUser() != null
					&& StringUtils.isNotBlank(metas.getData())
					&& !StringUtils.equals(
							userSettings.getOrderUserData(userManager
									.getUser().getId()), metas.getData()))
				userSettings.setOrderUserData(userManager.getUser()
						.getId(), metas.getData());

			return more == null ? 0 : more.size();
		} finally {
			rwLocker.writeLock().unlock();
		}
	}
}
