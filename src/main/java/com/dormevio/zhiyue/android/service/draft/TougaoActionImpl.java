/*
 * Uploads a tougao draft in two phases: first its images, each uploaded synchronously and turned
 * into an "[image=id]" line, then one of two SyncPostArticle overloads. A draft with a non-blank
 * item id is posted against that item with contact details. Any other draft is posted as a new
 * article whose tougao flag depends on whether a contact name is present.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;

import java.util.List;

public class TougaoActionImpl implements DraftAction<ActionMessage> {

	ZhiyueModel zhiyueModel;
	SyncImageUploader syncImageUploader;
	SyncPostArticle syncPostArticle;


	public TougaoActionImpl(ZhiyueModel zhiyueModel) {
		super();
		this.zhiyueModel = zhiyueModel;
		this.syncImageUploader = new SyncImageUploader(new DraftImageUploader(zhiyueModel));
		this.syncPostArticle = new SyncPostArticle(zhiyueModel);
	}

	@Override
	public ActionMessage upload(Draft draft) {
		TougaoDraft tougaoDraft = (TougaoDraft)draft;
		String imgIds = null; //第一张图片
		//上传图片
		String imgText = "";

		List<ImageDraftImpl> images = tougaoDraft.getImages();
		if(images != null ) {
			for(ImageDraftImpl imageDraft: images){
				String imgPath = imageDraft.getPath();
				if (imgPath != null) {
					ImagePostResult postResult = syncImageUploader.execute(imageDraft).postResult;
					// Stops at the first failed image: a null result gives a code-1 message, and a
					// non-zero code returns the server's message.
					if ((postResult == null) || postResult.getActionMessage().getCode() != 0) {
						if (postResult == null) {
							return new ActionMessage(1, "图片上传失败");
						}
						return postResult.getActionMessage();
					}else{
						imgText += "[image=" + postResult.getActionMessage().getMessage()+"]\n";
						if (imgIds == null)
							imgIds = postResult.getActionMessage().getMessage();
					}
				}
			}
		}


		String text = tougaoDraft.getPostText();

		ActionMessage actionMessage = null;
		if(StringUtils.isNotBlank(tougaoDraft.getItemId())){
			// The contact fields default to empty strings when the draft has no contact.
			String contactName= "";
			String contactAddr= "";
			String contactPhone= "";
			if(tougaoDraft.getContact() != null) {
				contactName= tougaoDraft.getContact().getName();
				contactAddr= tougaoDraft.getContact().getAddress();
				contactPhone= tougaoDraft.getContact().getPhone();
			}
			actionMessage = syncPostArticle.execute(tougaoDraft.getItemId(), tougaoDraft.getTitle(), imgText+text,
					contactName, contactAddr, contactPhone);

		}else{

		// isTougao is 1 only when the contact has a non-blank name; in this branch the clip id is
		// fixed to "0" and the note is empty.
		int isTougao = 0;
		if(tougaoDraft.getContact() != null  && StringUtils.isNotBlank(tougaoDraft.getContact().getName())){
			isTougao = 1;
		}
		actionMessage = syncPostArticle.execute(imgIds, imgText+text, "0", tougaoDraft.getTitle(), "",
				tougaoDraft.getLoc(), tougaoDraft.getTarget(), isTougao, tougaoDraft.getTagId());
		}

		return actionMessage;
	}

}
