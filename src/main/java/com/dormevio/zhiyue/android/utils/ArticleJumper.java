package com.dormevio.zhiyue.android.utils;

import android.app.Activity;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;

/**
 * Opens an article known only by its id: the article screen loads it from the server. (showAd
 * is the app's ad flag; the ad stand-in shows no ads in articles.)
 */
public class ArticleJumper {
	final Activity activity;

	public ArticleJumper(Activity activity, boolean showAd) {
		this.activity = activity;
	}

	public void gotoArticleAction(String articleId) {
		// A null or blank id opens nothing.
		if (StringUtils.isBlank(articleId))
			return;
		// Only the id is set; the other fields stay empty until the article screen has loaded the
		// article.
		Article article = new Article(articleId, null, "", null, null, 0, 0, null, null, null, null, null);
		ArticleActivityFactory.start(activity, "", new CardMetaAtom(articleId, article, null), true, true, false, true,
				true, true, 0);
	}
}
