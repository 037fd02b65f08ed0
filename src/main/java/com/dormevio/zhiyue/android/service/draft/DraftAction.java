package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.model.meta.draft.Draft;

/**
 * Uploads one kind of draft (see DraftManager); runs on a background thread.
 */
public interface DraftAction<T> {

	/**
	 * DraftManager treats a null result as a failed upload.
	 */
	T upload(Draft draft);
}
