package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Plain stand-in for the Getui push SDK (an outside push service, not rebuilt here). initialize
 * hands the app its client id as the SDK does: a broadcast with action "com.igexin.sdk.action",
 * restricted to the app's package, whose extras carry action 10002 and "clientid". The id is made
 * once per install. No payloads (action 10001) arrive, as there is no push server.
 */
public class MessageManager {
	public static final String ACTION = "com.igexin.sdk.action";
	static final MessageManager instance = new MessageManager();
	boolean running;

	public static MessageManager getInstance() {
		return instance;
	}

	public synchronized void initialize(Context context) {
		running = true;
		SharedPreferences prefs = context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).apply();
		}
		Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	public synchronized void stopService(Context context) {
		running = false;
	}

	public synchronized boolean isRunning() {
		return running;
	}
}
