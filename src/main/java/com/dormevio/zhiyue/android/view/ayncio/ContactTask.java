package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Loads and saves the current user's contact (name, address, phone) that submissions carry.
 */
public class ContactTask {

	public interface ContactCallback {
		void onBegin();

		void handle(Exception ex, Contact contact);
	}

	final ZhiyueModel zhiyueModel;

	public ContactTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void getContact(ContactCallback callback) {
		run(null, null, null, callback);
	}

	public void updateContact(String name, String address, String phone, ContactCallback callback) {
		run(name, address, phone, callback);
	}

	/** A null name reads the contact, any other saves it. */
	private void run(final String name, final String address, final String phone, final ContactCallback callback) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				callback.onBegin();
			}

			@Override
			protected Object doInBackground(Void... params) {
				try {
					return name == null ? zhiyueModel.getApi().getContact() : zhiyueModel.getApi().updateContact(name, address, phone);
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Exception)
					callback.handle((Exception) result, null);
				else
					callback.handle(null, (Contact) result);
			}
		}.execute();
	}
}
