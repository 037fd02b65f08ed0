package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Reads the user and the user's vendors (the bound share accounts) from the server, the stored
 * copies when it can't be reached; then calls back, after which the model holds what was found.
 */
public class VendorQueryTask extends AsyncTask<Void, Void, Void> {

	public interface Callback {
		void success();
	}

	final ZhiyueApplication application;
	Callback callback;

	public VendorQueryTask(Activity activity) {
		this.application = (ZhiyueApplication) activity.getApplication();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		try {
			zhiyueModel.queryUser(ExcuteType.REMOTE_FIRST, application.isNav(), application.isFixNav());
			// Vendors are queried only when a user was found. Without a user the model's vendors
			// stay as they were.
			if (zhiyueModel.getUser() != null)
				zhiyueModel.queryVendors(ExcuteType.REMOTE_FIRST);
		} catch (Exception e) {
			// Failures are only logged.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (callback != null)
			callback.success();
	}
}
