package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

/**
 * Posts a community post on the calling thread: a new one for a blank id, else the edit of that
 * post. imageIds are joined by ";".
 */
public class SyncPostContribute {

	final ZhiyueModel zhiyueModel;

	public SyncPostContribute(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public ActionMessage execute(String id, String imageIds, String text, String targets) {
		try {
			// Failures come back as code 1 through SyncPostArticle.failed.
			return zhiyueModel.getApi().postContrib(id, imageIds, text, targets);
		} catch (Exception e) {
			return SyncPostArticle.failed(e);
		}
	}
}
