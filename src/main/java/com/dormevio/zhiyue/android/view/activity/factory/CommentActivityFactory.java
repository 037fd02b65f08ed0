package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.article.CommentActivity;

import java.util.List;

/**
 * Opens the comment screen of an article with the comments known so far. It answers
 * ArticleActivityFrame.COMMENTED when the user commented, with the new list and count; userStat
 * is not needed there, the caller marks it commented on that answer.
 */
public class CommentActivityFactory {

	public static void startForResult(Activity activity, List<ArticleComment> comments, UserStat userStat,
			String articleId, ArticleStat stat, boolean showInput, int requestCode) {
		Intent intent = new Intent(activity, CommentActivity.class);
		// The comment screen reads the id under ArticleActivityFrame's key.
		intent.putExtra(ArticleActivityFrame.ARTICLE_ID, articleId);
		// Without a stat the screen starts with a count of 0.
		intent.putExtra(CommentActivity.COMMENT_COUNT, stat == null ? 0 : stat.getCommentCount());
		intent.putExtra(CommentActivity.SHOW_INPUT, showInput);
		// With null comments the list extra is left out.
		if (comments != null) {
			try {
				// If writing the list fails, the error is only logged. The screen still opens,
				// without the list.
				intent.putExtra(ArticleActivityFrame.BUNDLE_COMMENT_LIST, JsonWriter.writeValue(comments));
			} catch (JsonFormaterException e) {
				e.printStackTrace();
			}
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
