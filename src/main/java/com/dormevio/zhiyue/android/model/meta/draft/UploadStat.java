package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * Where a draft is on its way to the server.
 */
public enum UploadStat {
	/**
	 * Stored with each draft; a draft read back from its file as UPLOADING becomes FAILED.
	 */
	UN_PROCESS, UPLOADING, FAILED, SUCCESS
}
