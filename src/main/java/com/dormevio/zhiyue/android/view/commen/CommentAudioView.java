package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;

import java.io.IOException;

/**
 * The voice part of a comment row: the row's voice_field shows the audio's length, and a tap on
 * it plays or stops the audio. A voice comment's text is its audio file on the server. An empty
 * voice_field gets the comment_audio_view layout.
 */
public class CommentAudioView {

	final View voiceField;
	final TextView textLength;
	String voice;
	final AudioView audioView = new AudioView();

	public CommentAudioView(View row) {
		voiceField = row.findViewById(R.id.voice_field);
		// Only an empty ViewGroup gets the layout, so a row that brings its own voice content, or
		// is bound again, is not inflated twice.
		if (voiceField instanceof ViewGroup && ((ViewGroup) voiceField).getChildCount() == 0)
			LayoutInflater.from(row.getContext()).inflate(R.layout.comment_audio_view, (ViewGroup) voiceField);
		// audio_length must exist inside voiceField, from this layout or from the row's own.
		textLength = (TextView) voiceField.findViewById(R.id.audio_length);
	}

	public void setTextVoiceReply(String text) {
		// A voice comment's text is the name of its audio file on the server.
		voice = text;
	}

	public void setAudioLength(String length) {
		textLength.setText(length);
	}

	public AudioView getView() {
		return audioView;
	}

	public class AudioView {
		/**
		 * A tap plays the audio (at path, a file when local, else the server's file of the voice
		 * text) as id; the players map keeps one playing at a time.
		 */
		public void registePlayEvent(final Context context, final AudioPlayMap players, final String path,
				final String id, final boolean local) {
			voiceField.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the id that is playing stops it instead of starting it again.
					if (players.isPlaying(id)) {
						players.stop();
						return;
					}
					// A non-null path wins. Otherwise voice is read at tap time, so a later
					// setTextVoiceReply still applies.
					String source = path != null ? path : ZhiyueUrl.url("/audio/" + voice);
					try {
						MediaPlayer player = new MediaPlayer();
						player.setDataSource(source);
						players.play(id, player);
					} catch (IOException e) {
						// On an IOException the user gets a notice and no audio.
						Notice.notice(context, "播放失败");
					}
				}
			});
		}
	}
}
