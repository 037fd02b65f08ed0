/*
 * Receives push broadcasts whose extras carry an integer action. Each broadcast with extras first
 * calls stopUnusedPush on the application; then action 10001 passes the payload as text to the
 * notify service, and action 10002 uploads a new client id in the background. Broadcasts without
 * extras are ignored.
 */
package com.dormevio.zhiyue.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Log;

public class MessageBroadcastReceiver extends BroadcastReceiver {
	private static final String		TAG					= "MessageBroadcastReceiver";

	MessageNotifyServiceImpl getNotifyService(final Context context) {
		ZhiyueApplication myApp = (ZhiyueApplication) context.getApplicationContext();
		return myApp.getNoticeServiceImpl();
	}

	@Override
	public void onReceive(final Context context, Intent intent) {

		String pkg = context.getPackageName();
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			Log.d(TAG, "onReceive() action=" + bundle.getInt("action"));
			Log.d(TAG, "packageName = " + pkg);
			ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
			application.stopUnusedPush();
			switch (bundle.getInt("action")) {
			case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");

				if (payload != null) {
					// Decoded with the platform default charset.
					String data = new String(payload);

					Log.d(TAG, "Got Payload:" + data);
					getNotifyService(context).start(data);

				}
				break;

			case 10002:
				// 获取ClientID(CID)
				String cid = bundle.getString("clientid");// 得到返回的ClientID
				Log.d(TAG, cid);
				// The id is sent only when it differs from the last one the server accepted, so a
				// repeat of an accepted id costs no request.
				if (!application.getUserSettings().getLastCid().equals(cid)) {
					commitClientId(application, cid);
				}
				break;

			default:
				break;
			}

		}
	}

	private void commitClientId(final ZhiyueApplication application, final String cid) {

		// The network call runs on a background thread, off the thread that runs onReceive; any
		// exception is dropped, leaving the stored id unchanged.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Stored only once the server took it, so a failed upload is retried with the
					// next broadcast of the same id.
					if (application.getZhiyueModel().commitToken(cid, null).getCode() == 0)
						application.getUserSettings().setLastCid(cid);
				} catch (Exception e) {
				}
				return null;
			}
		}.execute();
	}

}
