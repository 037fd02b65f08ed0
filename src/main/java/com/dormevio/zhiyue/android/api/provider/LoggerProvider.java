package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends usage entries (app start, article enter and exit) to the server, in order, off the
 * calling thread.
 */
public class LoggerProvider {
	public enum Type {
		/**
		 * Both enums go out by name(), so renaming a constant changes what the server receives.
		 */
		app, article
	}

	public enum Action {
		start, enter, exit
	}

	final ZhiyueApi api;
	/**
	 * A single daemon thread sends entries in the order they were logged and never holds the
	 * process open.
	 */
	final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "logger");
		t.setDaemon(true);
		return t;
	});

	public LoggerProvider(ZhiyueApi api) {
		this.api = api;
	}

	public void log(final Type type, final Action action, final String id, final String clipId, final String args) {
		sender.execute(() -> {
			try {
				api.log(type.name(), action.name(), id, clipId, args);
			} catch (Exception e) {
				// a lost entry is only a lost statistic
			}
		});
	}
}
