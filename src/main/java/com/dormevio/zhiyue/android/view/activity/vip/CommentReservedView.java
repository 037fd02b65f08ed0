/*
 * Holds one reply target at a time. show stores the comment and opens the bar. The send button's
 * listener calls send, which posts the reply in the background. On success send calls clear, which
 * drops the target, empties the text and hides the bar. The comment field is the shared state, so
 * send only posts between a show and a clear.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.ayncio.ApiCall;

/**
 * The reply bar under the message lists: show(comment) opens it for a reply to that comment, send
 * posts the reply to the comment's article, clear() closes it.
 */
public class CommentReservedView {
	final Activity activity;
	final ZhiyueModel zhiyueModel;
	final View bar;
	final EditText text;
	CommentMessage comment;

	public CommentReservedView(Activity activity, ZhiyueModel zhiyueModel) {
		this.activity = activity;
		this.zhiyueModel = zhiyueModel;
		bar = activity.findViewById(R.id.reply_bar);
		text = (EditText) activity.findViewById(R.id.reply_text);
		activity.findViewById(R.id.reply_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(v);
			}
		});
	}

	public void show(CommentMessage comment) {
		this.comment = comment;
		text.setHint(activity.getString(R.string.vip_reply_hint, comment.getDisplayName()));
		bar.setVisibility(View.VISIBLE);
		text.requestFocus();
	}

	public void clear() {
		comment = null;
		text.setText("");
		bar.setVisibility(View.GONE);
	}

	void send(final View button) {
		final String reply = text.getText().toString();
		// Both cases stop here with the same notice and nothing is posted: no target (never shown,
		// or already cleared) or a blank reply.
		if (comment == null || StringUtils.isBlank(reply)) {
			Notice.notice(activity, R.string.vip_reply_empty);
			return;
		}
		// The target is copied so that a show or clear during the call can't change which article
		// the reply goes to or whose name is put in front of it.
		final CommentMessage to = comment;
		// The button stays disabled until done runs, whatever the outcome, so one tap posts one
		// reply.
		button.setEnabled(false);
		new ApiCall<Object>(null) {
			@Override
			protected Object call() throws Exception {
				// The posted text is the same hint line the bar shows for this comment's author,
				// followed by the typed reply.
				return zhiyueModel.getApi().postComment(to.getJumpingArticleId(),
						activity.getString(R.string.vip_reply_hint, to.getDisplayName()) + reply);
			}

			@Override
			protected void done(Exception e, Object r) {
				button.setEnabled(true);
				if (e != null) {
					Notice.notice(activity, activity.getString(R.string.vip_failed, e.getMessage()));
				} else {
					Notice.notice(activity, R.string.action_success);
					clear();
				}
			}
		}.start();
	}
}
