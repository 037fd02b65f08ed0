package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Context;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;

/**
 * Opens the post editor on a submission draft or on an admin's confirm of a post; the draft
 * travels as JSON.
 */
public class PublishActivityFactory {

	/**
	 * The submission goes to the clip through its item (itemId) or, for a new one, is picked
	 * into a clip by the clip's admin, so the editor needs no clip id.
	 */
	public static void startTougaoDraftToClip(Context context, TougaoDraft draft, String clipId) throws JsonFormaterException {
		context.startActivity(PostNewActivity.buildIntent(context, PostNewActivity.class, draft));
	}

	public static void startArticlePostDraft(Context context, ArticlePostDraft draft) throws JsonFormaterException {
		context.startActivity(PostNewActivity.buildIntent(context, PostNewActivity.class, draft));
	}
}
