package com.dormevio.zhiyue.android.utils.image;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;

import java.io.File;

/**
 * Sends an image as a chat message of a task; the server answers with the posted message.
 */
public class ChatImageUploader implements SyncImageUploader.Uploader {

	final ZhiyueApi api;
	final String next;
	final String taskId;

	/**
	 * next and taskId are sent unchanged with every upload.
	 */
	public ChatImageUploader(ZhiyueApi api, String next, String taskId) {
		this.api = api;
		this.next = next;
		this.taskId = taskId;
	}

	@Override
	public Object upload(File file) throws Exception {
		// The api's answer is returned as it is, for the caller to read the posted message.
		return api.uploadMpImage(file, next, taskId);
	}
}
