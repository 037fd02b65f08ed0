package com.dormevio.zhiyue.android.view.activity.main;

/** What the list asks of its frame before it starts a load of its own. */
public interface IMainFrameStatus {
	/**
	 * True while any frame load runs; the list then starts no load more of its own.
	 */
	boolean isLoading();
}
