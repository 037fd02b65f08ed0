/*
 * Both public methods go through one ApiCall built per request. Whether it reads or writes is
 * decided only by whether name is null. onBegin fires before the call, and handle gets the contact
 * or the failure.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Contact;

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
		// Passing all nulls selects the read in run.
		run(null, null, null, callback);
	}

	/**
	 * A null name turns this update into a plain read, whatever address and phone hold.
	 */
	public void updateContact(String name, String address, String phone, ContactCallback callback) {
		run(name, address, phone, callback);
	}

	/** A null name reads the contact, any other saves it. */
	private void run(final String name, final String address, final String phone, final ContactCallback callback) {
		new ApiCall<Contact>(null) {
			@Override
			protected void onPreExecute() {
				// callback must not be null: onBegin, and later handle, are called without a
				// check.
				callback.onBegin();
			}

			@Override
			protected Contact call() throws Exception {
				return name == null ? zhiyueModel.getApi().getContact() : zhiyueModel.getApi().updateContact(name, address, phone);
			}

			@Override
			protected void done(Exception e, Contact contact) {
				callback.handle(e, contact);
			}
		}.execute();
	}
}
