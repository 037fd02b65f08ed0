/*
 * Confirms a contributed article draft through ZhiyueModel.confirmContrib and uploads nothing
 * itself. Each image path is written unchanged as an "[image=path]" line before the post text.
 * Network and parse exceptions are printed and end in a null result.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

import java.util.List;

import org.apache.http.HttpException;

public class ArticlePostActionIml implements DraftAction<ActionMessage> {

	ZhiyueModel zhiyueModel;

	public ArticlePostActionIml(ZhiyueModel zhiyueModel) {
		super();
		this.zhiyueModel = zhiyueModel;
	}


	@Override
	public ActionMessage upload(Draft draft) {
		ArticlePostDraft articlePostDraft = (ArticlePostDraft) draft;
		try {
			String text = "";

			List<ImageDraftImpl> images = articlePostDraft.getImages();
			if (images!=null) {
				for (ImageDraftImpl imageDraft : images) {
					// The path goes into the body as it is, unlike the other actions in this
					// package, which upload first and use the returned id.
					text += "[image=" + imageDraft.getPath() + "]\n";
				}
			}

			text += articlePostDraft.getPostText();

			return zhiyueModel.confirmContrib(articlePostDraft.getContribId(), articlePostDraft.getClipId(), articlePostDraft.getTitle(),
					text, articlePostDraft.getNote(), articlePostDraft.getTagId());
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (DataParserException e) {
			e.printStackTrace();
		}
		// Reached only after one of the two exceptions, so callers must handle null as well as an
		// ActionMessage.
		return null;
	}

}
