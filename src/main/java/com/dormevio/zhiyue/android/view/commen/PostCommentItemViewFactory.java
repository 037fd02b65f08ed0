/*
 * Inflates one post_comment_item row per comment and fills it. A type 0 comment shows its name and
 * text and hides voice_field. Any other type shows only the name and wires a CommentAudioView to
 * the comment's audio. Every row gets the same AudioPlayMap given at construction, so all rows of
 * one factory share one playback state.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;

/**
 * Builds the row of one comment under a post: "name: text", or for a voice comment (type not 0)
 * its audio, played through the shared players.
 */
public class PostCommentItemViewFactory {
	final Context context;
	final ZhiyueModel zhiyueModel;
	final AudioPlayMap players;

	public PostCommentItemViewFactory(Context context, ZhiyueModel zhiyueModel, AudioPlayMap players) {
		this.context = context;
		this.zhiyueModel = zhiyueModel;
		this.players = players;
	}

	public View createView(ArticleComment comment, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.post_comment_item, parent, false);
		TextView text = (TextView) view.findViewById(R.id.comment_text);
		View voice = view.findViewById(R.id.voice_field);
		// Uses a full-width colon, so a text row reads "name：text".
		String name = comment.getCreaterName() + "：";
		if (comment.getType() == 0) {
			text.setText(name + comment.getText());
			voice.setVisibility(View.GONE);
		} else {
			text.setText(name);
			// CommentAudioView inflates comment_audio_view into voice_field when that field is
			// empty.
			CommentAudioView audioView = new CommentAudioView(view);
			audioView.setTextVoiceReply(comment.getText());
			audioView.setAudioLength(AudioRecorder.formatSecond(comment.getSeconds()));
			// A null path makes a tap play the server file named by the comment text set above.
			// The comment id keys the player, so a second tap on the same row stops it instead of
			// restarting it.
			audioView.getView().registePlayEvent(context, players, null, comment.getId(), false);
		}
		return view;
	}
}
