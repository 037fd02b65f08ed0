package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Counts one view of an article on the server; type "c" is an article read from a clip, whose
 * class id goes with it. Failures are dropped.
 */
public class ViewArticleCommiter extends AsyncTask<Void, Void, Void> {

	final String type;
	final String clipClass;
	final String articleId;
	final ZhiyueModel zhiyueModel;

	public ViewArticleCommiter(String type, String clipClass, String articleId, ZhiyueModel zhiyueModel) {
		this.type = type;
		this.clipClass = clipClass;
		this.articleId = articleId;
		this.zhiyueModel = zhiyueModel;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Runs off the main thread. A failed call is only printed, and the task still returns
			// null, so a lost view count is never sent again.
			zhiyueModel.getApi().viewArticle(type, clipClass, articleId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
