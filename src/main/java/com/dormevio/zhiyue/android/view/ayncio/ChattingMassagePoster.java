/*
 * Uploads chat messages of four kinds, text, sticker, image and audio, each as its own background
 * task. A poster takes a session id from a shared counter, registers in the posters set and, from
 * its subclass constructor, adds a placeholder message under that session and reports it through
 * onAddFackMessage. The background step runs the matching upload on the message manager; on
 * completion the session is replaced by the returned message or stopped on failure, the callback
 * gets onPostFinished, and the poster leaves the set. retry rebuilds a post from a stored message.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpException;

public class ChattingMassagePoster {

	final ChattingMessageManager msgManager;

	public ChattingMassagePoster(ChattingMessageManager msgManager) {
		this.msgManager = msgManager;
	}

	final HashSet<Poster> posters = new HashSet<Poster>();
	/**
	 * getAndDecrement hands out -1, then -2, -3 and so on, so each poster made by this instance
	 * gets a distinct session id.
	 */
	final AtomicInteger sessionIdGen = new AtomicInteger(-1);

	public void postText(String taskid, String text, Callback callback) {
		new TextPoster(taskid, text, callback).execute();
	}

	public void postSticker(String taskid, Sticker sticker, Callback callback) {
		new StickerPoster(taskid, sticker, callback).execute();
	}

	public void postImage(String taskid, String imageFile, int rotate,
			Callback callback) {
		new ImagePoster(taskid, imageFile, rotate, callback).execute();
	}

	public void postAudio(String taskid, String audioFile, int len,
			Callback callback) {
		new AudioPoster(taskid, audioFile, len, callback).execute();
	}

	/**
	 * Maps the stored type code to a poster: 0 posts the sticker when one is attached and the text
	 * otherwise, 1 reposts the image with getSecond as rotation, and 2 reposts the audio with
	 * getSecond as length. A null message or any other code does nothing.
	 */
	public void retry(ChattingMessage msg, Callback callback) {
		if (msg != null) {
			switch (msg.getType()) {
			case 0:
				Sticker sticker = msg.getSticker();
				if (sticker == null) {
					postText(msg.getTaskid(), msg.getMessage(), callback);
				} else {
					postSticker(msg.getTaskid(), sticker, callback);
				}
				break;
			case 1:
				postImage(msg.getTaskid(), msg.getMessage(), msg.getSecond(),
						callback);
				break;
			case 2:
				postAudio(msg.getTaskid(), msg.getMessage(), msg.getSecond(),
						callback);
				break;
			}
		}
	}

	public static interface Callback {

		/**
		 * message is null when the upload threw or returned nothing, and e is null when no
		 * exception was thrown.
		 */
		void onPostFinished(ChattingMessage msg, Exception e);

		/**
		 * Called during poster construction, before execute starts the upload, with the
		 * placeholder message.
		 */
		void onAddFackMessage(ChattingMessage msg);
	}

	private abstract class Poster extends
			AsyncTask<Void, Void, ChattingMassagePoster.Result> {

		public Poster(String taskid, Callback callback) {
			super();
			// Posters are removed in onPostExecute and in both onCancelled overloads, so the set
			// holds only posters that are still running.
			posters.add(this);
			this.taskid = taskid;
			this.callback = callback;
			sessionId = sessionIdGen.getAndDecrement();
		}

		final String taskid;
		final Callback callback;
		final int sessionId;

		@Override
		protected void onCancelled(Result result) {
			super.onCancelled(result);
			// The result is null when the task is cancelled before it produces one.
			if (result != null && result.message != null) {
				msgManager.getChattingMessages().updateSession(sessionId,
						result.message);
			}
			posters.remove(this);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			posters.remove(this);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Without a message list, neither the session nor the callback is updated.
			if (msgManager.getChattingMessages() != null) {
				// A result with no exception but a null message also counts as failure and stops
				// the session.
				if (result.exception == null && result.message != null) {
					msgManager.getChattingMessages().updateSession(sessionId,
							result.message);
				} else {
					msgManager.getChattingMessages().stopSession(sessionId);
				}
				if (callback != null)
					callback.onPostFinished(result.message, result.exception);
			}
			posters.remove(this);
		}

		@Override
		protected Result doInBackground(Void... params) {
			// Every exception from post is caught and stored, so a failure reaches onPostExecute
			// as a result instead of ending the task.
			Result result = new Result();
			try {
				result.message = post();
				result.exception = null;
			} catch (Exception e) {
				e.printStackTrace();
				result.exception = e;
			}
			return result;
		}

		/**
		 * Each subclass constructor calls this last, after setting its fields; called from the
		 * Poster constructor, posttingMessage would read null and zero fields.
		 */
		protected void addPosttingMessage() {
			ChattingMessage msg = posttingMessage();
			if (msgManager.getChattingMessages() != null) {
				msgManager.getChattingMessages()
						.addSession(sessionId, msg);
			}
			if (callback != null)
				callback.onAddFackMessage(msg);
		}

		/**
		 * Its type codes, 0 for text or sticker, 1 for image and 2 for audio, match the codes
		 * retry switches on.
		 */
		protected abstract ChattingMessage posttingMessage();

		protected abstract ChattingMessage post()
				throws NetworkUnusableException, IOException, HttpException,
				DataParserException;

	}

	private class Result {
		ChattingMessage message;
		Exception exception;
	}

	private class TextPoster extends Poster {

		final String text;

		private TextPoster(String taskid, String text, Callback callback) {
			super(taskid, callback);
			this.text = text;
			addPosttingMessage();
		}

		@Override
		protected ChattingMessage post() throws NetworkUnusableException,
				IOException, HttpException, DataParserException {
			return msgManager.uploadMpText(text);
		}

		@Override
		protected ChattingMessage posttingMessage() {
			return new ChattingMessage(text, 0, 0, null);
		}

	}

	private class StickerPoster extends Poster {

		final Sticker sticker;

		private StickerPoster(String taskid, Sticker sticker, Callback callback) {
			super(taskid, callback);
			this.sticker = sticker;
			addPosttingMessage();
		}

		@Override
		protected ChattingMessage post() throws NetworkUnusableException,
				IOException, HttpException, DataParserException {
			return msgManager.uploadMpSticker(sticker);
		}

		@Override
		protected ChattingMessage posttingMessage() {
			return new ChattingMessage(null, 0, 0,
					sticker);
		}
	}

	private class ImagePoster extends Poster {

		final String imageFile;
		final int rotate;

		public ImagePoster(String taskid, String imageFile, int rotate,
				Callback callback) {
			super(taskid, callback);
			this.imageFile = imageFile;
			this.rotate = rotate;
			addPosttingMessage();
		}

		@Override
		protected ChattingMessage post() throws NetworkUnusableException,
				IOException, HttpException, DataParserException {
			return msgManager.uploadMpImage(imageFile, rotate);
		}

		@Override
		protected ChattingMessage posttingMessage() {
			// The rotation goes into the number slot that retry reads back with getSecond.
			return new ChattingMessage(imageFile, 1,
					rotate, null);
		}

	}

	private class AudioPoster extends Poster {

		final String audioFile;
		final int len;

		private AudioPoster(String taskid, String audioFile, int len,
				Callback callback) {
			super(taskid, callback);
			this.audioFile = audioFile;
			this.len = len;
			addPosttingMessage();
		}

		@Override
		protected ChattingMessage post() throws NetworkUnusableException,
				IOException, HttpException, DataParserException {
			return msgManager.uploadMpAudio(audioFile, len);
		}

		@Override
		protected ChattingMessage posttingMessage() {
			// The clip length goes into the same slot, which retry passes back as the length.
			return new ChattingMessage(audioFile, 2,
					len, null);
		}
	}
}
