package com.dormevio.zhiyue.android.view.activity.main;

/** The main frame's loading mark, on while any of its loads runs. */
public interface IFrameLoadingView {
	void onBeginLoading();

	/**
	 * Pairs with onBeginLoading; the mark stays on until every begun load has ended.
	 */
	void onEndLoading();
}
