package com.dormevio.zhiyue.android.utils.image;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;

import java.io.File;

/**
 * Uploads an image of a draft; the server answers code 0 with the new image id as its message.
 */
public class DraftImageUploader implements SyncImageUploader.Uploader {

	final ZhiyueModel zhiyueModel;

	public DraftImageUploader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	@Override
	public Object upload(File file) throws Exception {
		// The api is fetched from the model on each upload rather than kept.
		return zhiyueModel.getApi().uploadImage(file);
	}
}
