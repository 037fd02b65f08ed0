package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

/**
 * One page of the user feed: its items, the clips they come from, the head lines, the next
 * cursor ("-1" at the end) and the feed's last update time.
 */
public class VoUserFeeds {
	List<FeedItemBvo> items;
	/**
	 * Clip metadata for the items, matched by FeedItemBvo.clipId.
	 */
	List<ClipMeta> columns;
	List<Article> headlines;
	/**
	 * Same "-1" end marker as ClipItemPage.next; compare with equals.
	 */
	String next;
	long lastUpdate;

	public List<FeedItemBvo> getItems() {
		return items;
	}

	public List<ClipMeta> getColumns() {
		return columns;
	}

	public List<Article> getHeadlines() {
		return headlines;
	}

	public String getNext() {
		return next;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}
}
