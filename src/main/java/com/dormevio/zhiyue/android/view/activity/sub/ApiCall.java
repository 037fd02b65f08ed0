package com.dormevio.zhiyue.android.view.activity.sub;

import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * One server call of a content screen, off the main thread; its answer or its failure comes back
 * on the main thread.
 */
public abstract class ApiCall<T> extends AsyncTask<Void, Void, Object> {

	protected abstract T call() throws Exception;

	protected abstract void done(T result, Exception e);

	@Override
	protected Object doInBackground(Void... params) {
		try {
			return call();
		} catch (Exception e) {
			return e;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		if (result instanceof Exception)
			done(null, (Exception) result);
		else
			done((T) result, null);
	}
}
