package com.dormevio.zhiyue.android.view.badge;

import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory.Type;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The badge counts of one app: each type holds the counts of its lists, and its total is their
 * sum (e.g. a tab's badge over its rows).
 */
public class BadgeTypeTree {
	/**
	 * Only counts above 0 are stored, so a missing list reads as 0 and getTotal sums only pending
	 * lists.
	 */
	final Map<Type, Map<String, Integer>> counts = new EnumMap<Type, Map<String, Integer>>(Type.class);

	public synchronized int getCount(Type type, String listId) {
		Map<String, Integer> lists = counts.get(type);
		Integer count = lists == null ? null : lists.get(listId);
		return count == null ? 0 : count;
	}

	public synchronized int getTotal(Type type) {
		int total = 0;
		Map<String, Integer> lists = counts.get(type);
		if (lists != null) {
			for (int count : lists.values())
				total += count;
		}
		return total;
	}

	public synchronized void setCount(Type type, String listId, int count) {
		Map<String, Integer> lists = counts.get(type);
		if (lists == null)
			counts.put(type, lists = new HashMap<String, Integer>());
		// A count of 0 or below removes the list, e.g. setting -2 makes getCount return 0.
		if (count > 0)
			lists.put(listId, count);
		else
			lists.remove(listId);
	}
}
