package com.dormevio.zhiyue.android.view.ayncio;

import android.view.View;

import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * One server call of a screen, off the main thread: call() runs in the
 * background, done() gets its result or its failure back on the main thread. The progress view,
 * if any, shows while it runs.
 */
public abstract class ApiCall<T> extends AsyncTask<Void, Void, Object> {
	final View progress;

	public ApiCall(View progress) {
		this.progress = progress;
	}

	protected abstract T call() throws Exception;

	protected abstract void done(Exception e, T result);

	public ApiCall<T> start() {
		execute();
		return this;
	}

	@Override
	protected void onPreExecute() {
		if (progress != null)
			progress.setVisibility(View.VISIBLE);
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			// Any exception from call() is returned as the result instead of thrown, so it reaches
			// done() on the main thread.
			return call();
		} catch (Exception e) {
			return e;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		if (progress != null)
			progress.setVisibility(View.GONE);
		// An Exception result counts as a failure, so T must not be an Exception type. A null
		// result gives done(null, null).
		if (result instanceof Exception)
			done((Exception) result, null);
		else
			done(null, (T) result);
	}
}
