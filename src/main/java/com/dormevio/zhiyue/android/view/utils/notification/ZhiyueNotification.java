package com.dormevio.zhiyue.android.view.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;

public class ZhiyueNotification {
	/**
	 * 提示框
	 * 
	 * @param context
	 * @param type
	 * @param id
	 * @param title
	 * @param msgFormat
	 */
	@SuppressWarnings("deprecation")
	public static void notify(Context context, UserSettings userSettings,
			NoticeType type, int id, String tag, String title,
			String msgFormat, String data) {
		// Uses the legacy Notification constructor, hence the deprecation
		// suppression.
		Notification notification = new Notification(R.drawable.ic_launcher,
				msgFormat, System.currentTimeMillis());
		// Auto-cancel removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		String userId = userSettings.getUserId();
		Log.d("ZhiyueNotification", "userId = " + userId);
		if (userSettings.getBoolNoticeSetting(userId, "sound")) {
			// Assigning defaults replaces any other default flags; only sound is enabled here.
			notification.defaults = Notification.DEFAULT_SOUND;
			Log.d("ZhiyueNotification", "SOUND");
		} else {
			Log.d("ZhiyueNotification", "NOT SOUND");
		}
		
		//调用系统震动设施
		if (userSettings.getBoolNoticeSetting(userId, "shock")) {
			// Pattern alternates off and on durations in milliseconds: wait 100, vibrate 250, wait
			// 100, vibrate 500.
			notification.vibrate = new long[]{
					100, 250, 100, 500};  
			Log.d("ZhiyueNotification", "VIBRATE");
		} else {
			Log.d("ZhiyueNotification", "NOT VIBRATE");
		}
		Intent intent = SplashActivityFactory.buildIntentFromNotify(context,
				data, type);
		// The id doubles as the request code, so distinct ids give distinct PendingIntents;
		// a later notice of the same id updates its intent, and FLAG_ONE_SHOT lets it be sent only once.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id,
				intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(title)
				.setContentText(msgFormat).setContentIntent(contentIntent).setChannelId("notice").build();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tag plus id identify the notification, so a repeat with the same pair replaces the
		// earlier one.
		nm.notify(tag, id, notification);
	}
	
	
	/**
	 * 提示框，但不产生图标
	 * 
	 * @param context
	 * @param type
	 * @param id
	 * @param title
	 */
	@SuppressWarnings("deprecation")
	public static void notifyInApp(Context context, UserSettings userSettings,
			NoticeType type, int id, String title) {
		// Plays the same sound and vibration preferences as notify but posts nothing to the status
		// bar; vibration is a single 100 ms pulse.
		String userId = userSettings.getUserId();
		Log.d("ZhiyueNotification", "userId = " + userId);
		if (userSettings.getBoolNoticeSetting(userId, "sound")) {
			Ring.ring(context);
			Log.d("ZhiyueNotification", "SOUND");
		} else {
			Log.d("ZhiyueNotification", "NOT SOUND");
		}
		
		//调用系统震动设施
		if (userSettings.getBoolNoticeSetting(userId, "shock")) {
			vibrate(context, 100);
			Log.d("ZhiyueNotification", "VIBRATE");
		} else {
			Log.d("ZhiyueNotification", "NOT VIBRATE");
		}
	}
	
	/**
	 * 手机震动
	 * 
	 * @param milliseconds
	 */
	public static void vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(
				Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
