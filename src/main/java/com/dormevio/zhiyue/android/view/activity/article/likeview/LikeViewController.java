package com.dormevio.zhiyue.android.view.activity.article.likeview;

import android.app.Activity;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.ApiCall;

/**
 * Likes an article on the server, or takes the like back when the user already liked it, then
 * keeps the user's liked list (MyLikedManager), the article's counts and the like view in step.
 */
public class LikeViewController {
	final Activity activity;
	final LikeView likeView;
	final ZhiyueModel zhiyueModel;

	public LikeViewController(Activity activity, LikeView likeView, ZhiyueModel zhiyueModel) {
		this.activity = activity;
		this.likeView = likeView;
		this.zhiyueModel = zhiyueModel;
	}

	/** share asks the server to share the like to the user's bound SNS too. */
	public void like(final Article article, final boolean share) {
		// Read once, before the call, so that call() and done() agree on whether this tap likes or
		// takes the like back.
		final boolean unlike = article.getUserStat().getLiked() == 1;
		// Turned back on in done() on every outcome, success or failure.
		likeView.setEnabled(false);
		new ApiCall<ActionMessage>(null) {
			@Override
			protected ActionMessage call() throws Exception {
				ActionMessage message = unlike ? zhiyueModel.getApi().unlikeArticle(article.getId())
						: zhiyueModel.getApi().likeArticle(article.getId(), share);
				if (message != null && message.getCode() == 0) {
					// The user's stat flips only when the server answered with code 0.
					article.getUserStat().setLiked(unlike ? 0 : 1);
					// the like stands even when the liked list can't be read now; it reloads later
					try {
						if (unlike)
							zhiyueModel.getMyLikedManager().cancelLikeArticle(article.getItemId());
						else
							zhiyueModel.getMyLikedManager().likeArticle(article);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return message;
			}

			@Override
			protected void done(Exception e, ActionMessage message) {
				likeView.setEnabled(true);
				// A null message or a non-zero code leaves the counts and the view unchanged; the
				// server's own text is shown when it sends one.
				if (message == null || message.getCode() != 0) {
					Notice.notice(activity, message != null && message.getMessage() != null ? message.getMessage()
							: activity.getString(R.string.action_fail));
					return;
				}
				ArticleStat stat = article.getStat();
				// Clamped so an unlike on a count that is already 0 shows 0: 0 + (-1) gives 0, not
				// -1.
				stat.setLikeCount(Math.max(0, stat.getLikeCount() + (unlike ? -1 : 1)));
				likeView.setLikeCount(stat.getLikeCount());
				if (unlike)
					likeView.reset();
				else
					likeView.setLiked();
			}
		}.execute();
	}
}
