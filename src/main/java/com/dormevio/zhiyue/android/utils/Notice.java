package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.widget.Toast;

/** Short notices to the user (toasts). */
public class Notice {

	public static void notice(Context context, String text) {
		// A null context shows nothing instead of failing.
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * resId must name a string resource.
	 */
	public static void notice(Context context, int resId) {
		if (context != null) {
			notice(context, context.getString(resId));
		}
	}
}
