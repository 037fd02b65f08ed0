/*
 * Sends the delete for one item id through an ApiCall with no progress view. Only when the server
 * answers with code 0 does it also drop the item from the contrib managers, so the local lists
 * change only after the server accepted the delete.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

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
		new ApiCall<ActionMessage>(null) {
			@Override
			protected ActionMessage call() throws Exception {
				ActionMessage message = zhiyueModel.getApi().deleteItem(itemId);
				// A null message or any nonzero code leaves the local lists unchanged; the caller
				// still gets the message.
				if (message != null && message.getCode() == 0)
					zhiyueModel.getContribManagers().removeItem(itemId);
				return message;
			}

			@Override
			protected void done(Exception e, ActionMessage message) {
				callback.handle(e, message);
			}
		}.execute();
	}
}
