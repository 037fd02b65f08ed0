/*
 * Uploads a post draft: each image is uploaded synchronously, the returned ids are joined, and
 * SyncPostContribute sends the draft id, the ids, the text and the targets. Any failed image ends
 * the call with a code-1 message before anything is posted.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;

public class PostActionImpl implements DraftAction<ActionMessage> {

	ZhiyueModel zhiyueModel;
	SyncImageUploader syncImageUploader;
	SyncPostContribute syncPostContribute;


	public PostActionImpl(ZhiyueModel zhiyueModel) {
		super();
		this.zhiyueModel = zhiyueModel;
		this.syncImageUploader = new SyncImageUploader(new DraftImageUploader(zhiyueModel));
		this.syncPostContribute = new SyncPostContribute(zhiyueModel);
	}

	@Override
	public ActionMessage upload(Draft draft) {
		PostDraft postDraft = (PostDraft)draft;
		String imgIds = "";
		//上传图片
		if (postDraft.getImages() != null) {
			for(ImageDraftImpl imageDraft: postDraft.getImages()){
				// Unlike the article actions, images are not filtered by path, and a non-zero
				// server code is replaced by the same code-1 message instead of being returned.
				ImagePostResult postResult = syncImageUploader.execute(imageDraft).postResult;
				if ((postResult == null) || postResult.getActionMessage().getCode() != 0) {
					return new ActionMessage(1,"图片上传失败");
				}else{
					// Each id is followed by a semicolon, so ids A and B give "A;B;"; with no
					// images the string stays empty, not null.
					imgIds += postResult.getActionMessage().getMessage()+";";
				}
			}
		}

		return syncPostContribute.execute(postDraft.getId(),imgIds,postDraft.getPostText(),postDraft.getTargets());
	}


}
