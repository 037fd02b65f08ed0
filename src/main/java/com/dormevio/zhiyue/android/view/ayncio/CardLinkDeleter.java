package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Deletes an item (a card of a clip) on the server, and from the loaded contrib lists.
 */
public class CardLinkDeleter {

	public interface Callback {
		void handle(Exception e, ActionMessage message);
	}

	final ZhiyueModel zhiyueModel;
	final String itemId;

	public CardLinkDeleter(ZhiyueModel zhiyueModel, String itemId) {
		this.zhiyueModel = zhiyueModel;
		this.itemId = itemId;
	}

	public void delete(final Callback callback) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					ActionMessage message = zhiyueModel.getApi().deleteItem(itemId);
					if (message != null && message.getCode() == 0)
						zhiyueModel.getContribManagers().removeItem(itemId);
					return message;
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Exception)
					callback.handle((Exception) result, null);
				else
					callback.handle(null, (ActionMessage) result);
			}
		}.execute();
	}
}
