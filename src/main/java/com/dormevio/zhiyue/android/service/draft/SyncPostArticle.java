package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

/**
 * Posts an article (to a clip, or as a submission) or an item-linked submission on the calling
 * thread; a failed call comes back as a message with code 1.
 */
public class SyncPostArticle {

	final ZhiyueModel zhiyueModel;

	public SyncPostArticle(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public ActionMessage execute(String imageId, String text, String clipId, String title, String note, String loc, String target,
			String tagId) {
		// isTougao 0 posts the article directly, not as a submission.
		return execute(imageId, text, clipId, title, note, loc, target, 0, tagId);
	}

	/** isTougao 1 sends the article as a submission for the editors. */
	public ActionMessage execute(String imageId, String text, String clipId, String title, String note, String loc, String target,
			int isTougao, String tagId) {
		try {
			return zhiyueModel.getApi().postArticle(imageId, text, clipId, title, note, loc, target, isTougao, tagId);
		} catch (Exception e) {
			return failed(e);
		}
	}

	/** A submission for the item itemId, with the contact of the one who sends it. */
	public ActionMessage execute(String itemId, String title, String text, String contactName, String contactAddress,
			String contactPhone) {
		try {
			return zhiyueModel.getApi().postItemTougao(itemId, title, text, contactName, contactAddress, contactPhone);
		} catch (Exception e) {
			return failed(e);
		}
	}

	static ActionMessage failed(Exception e) {
		e.printStackTrace();
		// Code 1 carries the exception's message after the failure text; SyncPostContribute uses
		// the same form.
		return new ActionMessage(1, "发布失败:" + e.getMessage());
	}
}
