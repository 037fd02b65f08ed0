/*
 * Uploads an article draft in two steps: each image with a path is uploaded synchronously through
 * SyncImageUploader, then SyncPostArticle posts the text. Each uploaded image's returned message
 * becomes an "[image=...]" line placed before the post text, and the first one is also passed on
 * its own. The first failed image upload ends the call with that failure, and nothing is posted.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;

import java.util.List;

public class ArticleActionIml implements DraftAction<ActionMessage> {

	ZhiyueModel zhiyueModel;
	SyncImageUploader syncImageUploader;
	SyncPostArticle syncPostArticle;


	public ArticleActionIml(ZhiyueModel zhiyueModel) {
		super();
		this.zhiyueModel = zhiyueModel;
		// Both helpers are built on the same ZhiyueModel, so image uploads and the post go through
		// one model.
		this.syncImageUploader = new SyncImageUploader(new DraftImageUploader(zhiyueModel));
		this.syncPostArticle = new SyncPostArticle(zhiyueModel);
	}

	@Override
	public ActionMessage upload(Draft draft) {
		ArticleDraft articleDraft = (ArticleDraft) draft;
		String imgIds = null; //第一张图片
		//上传图片
		String imgText = "";

		List<ImageDraftImpl> images = articleDraft.getImages();
		if (images != null) {
			for (ImageDraftImpl imageDraft : images) {
				String imgPath = imageDraft.getPath();
				// An image with a null path is skipped completely: it is not uploaded and adds no
				// [image=] line.
				if (imgPath != null) {
					ImagePostResult postResult = syncImageUploader.execute(imageDraft).postResult;
					// A null result becomes a code-1 message; a non-zero code returns the server's
					// own message instead.
					if ((postResult == null) || postResult.getActionMessage().getCode() != 0) {
						if (postResult == null) {
							return new ActionMessage(1, "图片上传失败");
						}
						return postResult.getActionMessage();
					} else {
						imgText += "[image=" + postResult.getActionMessage().getMessage() + "]\n";
						if (imgIds == null) {
							imgIds = postResult.getActionMessage().getMessage();
						}
					}
				}
			}
		}


		String text = articleDraft.getPostText();

		// With uploaded ids A and B the body is "[image=A]\n[image=B]\n" + text and imgIds is A;
		// imgIds stays null when no image was uploaded.
		return syncPostArticle.execute(imgIds, imgText+text, articleDraft.getClipId(), articleDraft.getTitle(), articleDraft.getNote(),
				articleDraft.getLoc(), articleDraft.getTarget(), articleDraft.getTagId());
	}

}
