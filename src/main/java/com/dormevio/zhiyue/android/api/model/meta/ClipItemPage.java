package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;

import java.util.List;

/**
 * One page of a clip's articles, with the clip, its head lines and the next cursor ("-1" at the
 * end).
 */
public class ClipItemPage {

	public enum ClipType {
		NORMAL, GRID, SPTOPIC
	}

	Clip clip;
	List<Article> articles;
	List<Article> headlines;
	/**
	 * Pass it back to fetch the following page; "-1" means no more, so compare with equals.
	 */
	String next;

	public Clip getClip() {
		return clip;
	}

	public List<Article> getArticles() {
		return articles;
	}

	public List<Article> getHeadlines() {
		return headlines;
	}

	public String getNext() {
		return next;
	}
}
