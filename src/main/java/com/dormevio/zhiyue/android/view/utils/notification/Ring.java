/*
 * Looks up the default notification sound and plays it once. When no ringtone can be made for that
 * URI, nothing plays and no error is raised.
 */
package com.dormevio.zhiyue.android.view.utils.notification;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/** Plays the device's notification sound once. */
public class Ring {

	public static void ring(Context context) {
		Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (ringtone != null)
			ringtone.play();
	}
}
