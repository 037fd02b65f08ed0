package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;

/**
 * The result of uploading one image: on success (code 0) the message is the new image id.
 */
public class ImagePostResult {
	/**
	 * Only with code 0 does the message hold the new image id.
	 */
	final ActionMessage actionMessage;

	public ImagePostResult(ActionMessage actionMessage) {
		this.actionMessage = actionMessage;
	}

	public ActionMessage getActionMessage() {
		return actionMessage;
	}
}
