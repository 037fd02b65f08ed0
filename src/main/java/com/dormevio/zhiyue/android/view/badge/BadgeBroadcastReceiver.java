package com.dormevio.zhiyue.android.view.badge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One app's badge receiver: keeps the counts it receives in the app's BadgeTypeTree and shows
 * them through the refreshables registered for their type and list.
 */
public class BadgeBroadcastReceiver extends BroadcastReceiver {
	final String appId;
	final BadgeTypeTree tree;
	/**
	 * Keyed by BadgeRequestFactory.key(type, listId), e.g. CLIP and "12" give "CLIP/12".
	 */
	final Map<String, List<BadgeRefreshable>> refreshables = new HashMap<String, List<BadgeRefreshable>>();

	public BadgeBroadcastReceiver(String appId, BadgeTypeTree tree) {
		this.appId = appId;
		this.tree = tree;
	}

	public void register(Context context) {
		IntentFilter filter = new IntentFilter(BadgeBroadcast.action(context));
		// The flag exists from API 33 and keeps broadcasts from other apps out. Older versions
		// take no flag.
		if (Build.VERSION.SDK_INT >= 33)
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(this, filter);
	}

	/** Adds the refreshable and shows it the current count. */
	public void add(BadgeRefreshable refreshable, Type type, String listId) {
		String key = BadgeRequestFactory.key(type, listId);
		List<BadgeRefreshable> list = refreshables.get(key);
		if (list == null)
			refreshables.put(key, list = new ArrayList<BadgeRefreshable>());
		// A refreshable added twice is kept once, so it is refreshed once per change.
		if (!list.contains(refreshable))
			list.add(refreshable);
		refreshable.refresh(tree.getCount(type, listId));
	}

	public void remove(BadgeRefreshable refreshable, Type type, String listId) {
		List<BadgeRefreshable> list = refreshables.get(BadgeRequestFactory.key(type, listId));
		if (list != null)
			list.remove(refreshable);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Counts meant for another app id are ignored before anything is parsed.
		if (!appId.equals(intent.getStringExtra(BadgeBroadcast.APP)))
			return;
		// The TYPE extra must be a Type name, because valueOf throws on a missing or unknown one.
		Type type = Type.valueOf(intent.getStringExtra(BadgeBroadcast.TYPE));
		String listId = intent.getStringExtra(BadgeBroadcast.LIST);
		// COUNT replaces the kept count. Without COUNT, ADD changes it, e.g. kept 3 and ADD 2 give
		// 5. With neither extra, the count stays the same.
		int count = intent.hasExtra(BadgeBroadcast.COUNT) ? intent.getIntExtra(BadgeBroadcast.COUNT, 0)
				: tree.getCount(type, listId) + intent.getIntExtra(BadgeBroadcast.ADD, 0);
		tree.setCount(type, listId, count);
		List<BadgeRefreshable> list = refreshables.get(BadgeRequestFactory.key(type, listId));
		if (list != null) {
			// Iterates a copy, so a refreshable may add or remove registrations during its refresh
			// without breaking the loop.
			for (BadgeRefreshable refreshable : new ArrayList<BadgeRefreshable>(list))
				refreshable.refresh(count);
		}
	}
}
