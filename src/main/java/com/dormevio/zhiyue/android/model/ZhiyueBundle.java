package com.dormevio.zhiyue.android.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands large objects from one screen to the next: put keeps the object under a new handle that
 * fits in an intent, and peek gives it back.
 */
public class ZhiyueBundle {
	private static final ZhiyueBundle instance = new ZhiyueBundle();

	private final Map<Long, Object> objects = new HashMap<Long, Object>();
	private long lastId;

	public static ZhiyueBundle getInstance() {
		return instance;
	}

	/**
	 * Handles start at 1, so 0 never names an object.
	 */
	public synchronized long put(Object object) {
		// The pre-increment makes the first handle 1. Every put gets a new handle, and handles are
		// never reused.
		objects.put(++lastId, object);
		return lastId;
	}

	/**
	 * peek leaves the object in place, so a handle can be read any number of times. An unknown
	 * handle gives null.
	 */
	public synchronized Object peek(long id) {
		return objects.get(id);
	}
}
