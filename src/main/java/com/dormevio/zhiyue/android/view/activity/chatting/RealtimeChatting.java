package com.dormevio.zhiyue.android.view.activity.chatting;

import android.os.Handler;
import android.os.Looper;

import com.dormevio.zhiyue.android.AppContext;

/**
 * The chat that is open on screen (its task id) and the listener told when a new message for it
 * arrives, by push (onNewMessage) or by the receiver, which asks every few seconds while it runs.
 */
public class RealtimeChatting {
	/**
	 * Milliseconds: the receiver polls every 10 seconds while it runs.
	 */
	static final long RECEIVE_INTERVAL = 10000;

	public interface NewMessageListener {
		void onNewMessage();
	}

	final Handler handler = new Handler(Looper.getMainLooper());
	String chattingWith;
	NewMessageListener listener;
	boolean receiving;

	/**
	 * Each run re-posts itself only while receiving is set. stopReceiver clears the flag and also
	 * removes any pending post.
	 */
	final Runnable receiver = new Runnable() {
		@Override
		public void run() {
			onNewMessage();
			if (receiving)
				handler.postDelayed(this, RECEIVE_INTERVAL);
		}
	};

	/** One per app (AppContext); the open chat and its listener are all it keeps. */
	public RealtimeChatting(AppContext appContext) {
	}

	public synchronized void setChattingWith(String uid, NewMessageListener listener) {
		this.chattingWith = uid;
		this.listener = listener;
	}

	public synchronized boolean isChattingWith(String uid) {
		// A null uid never matches, even when no chat is open.
		return chattingWith != null && chattingWith.equals(uid);
	}

	/**
	 * Clearing the listener stops later pushes or polls from reaching a chat that has closed.
	 */
	public synchronized void terminal() {
		chattingWith = null;
		listener = null;
	}

	/** Tells the open chat, on the main thread, that it has new messages to load. */
	public void onNewMessage() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				NewMessageListener l;
				// The listener is read under the lock but called outside it, on the main thread.
				synchronized (RealtimeChatting.this) {
					l = listener;
				}
				if (l != null)
					l.onNewMessage();
			}
		});
	}

	public synchronized void startReceiver() {
		// The guard keeps repeated starts from queueing a second polling loop.
		if (!receiving) {
			receiving = true;
			handler.postDelayed(receiver, RECEIVE_INTERVAL);
		}
	}

	public synchronized void stopReceiver() {
		receiving = false;
		handler.removeCallbacks(receiver);
	}
}
