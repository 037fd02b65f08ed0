package com.dormevio.zhiyue.android.view.controller;

/** Shows a badge count; called on the main thread when the count it was registered for changes. */
public interface BadgeRefreshable {
	/**
	 * count may be 0 or below when nothing is pending.
	 */
	void refresh(int count);
}
