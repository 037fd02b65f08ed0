package com.dormevio.zhiyue.android.view.activity.main;

/** A main screen that shows another list in place instead of opening a new screen. */
public interface IReLoadableMainActivity {

	/** What a main list shows: a clip, the user feed, or the user's liked articles. */
	enum DataType {
		CLIP, FEED, MYLIKE_FEED
	}

	/**
	 * Ends the list shown and shows meta's list in the same screen.
	 */
	void reload(MainMeta meta);
}
