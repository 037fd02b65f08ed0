/*
 * Reduces the report call to one Integer so the caller handles no exceptions: doInBackground folds
 * both a null reply and any thrown exception into -1. The callback is optional and is set through
 * the chained setter before execute.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Reports a post to the server; the callback gets the server's code (0 is success), or -1 when
 * the call failed.
 */
public class InformCommentTask extends AsyncTask<Void, Void, Integer> {

	public interface Callbak {
		void handle(Integer state);
	}

	final String contribId;
	final int type;
	final ZhiyueModel zhiyueModel;
	Callbak callbak;

	public InformCommentTask(Context context, String contribId, int type, ZhiyueModel zhiyueModel) {
		this.contribId = contribId;
		this.type = type;
		this.zhiyueModel = zhiyueModel;
	}

	public InformCommentTask setCallbak(Callbak callbak) {
		this.callbak = callbak;
		return this;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			ActionMessage message = zhiyueModel.getApi().informContrib(contribId, type);
			// A null reply counts as failure, like a thrown error; any server code, such as 0, is
			// passed through unchanged.
			return message == null ? -1 : message.getCode();
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer state) {
		// Without a callback the report is still sent, and its outcome is dropped.
		if (callbak != null)
			callbak.handle(state);
	}
}
