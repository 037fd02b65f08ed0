package com.dormevio.zhiyue.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static String dateFormat(long time) {
		// Uses the device's time zone, e.g. 2013-05-01 08:30.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/** A time (ms) as people say it: 刚刚, 5分钟前, 3小时前, 昨天 12:30, 05-01 12:30, 2013-05-01. */
	public static String friendDate(long time) {
		long diff = System.currentTimeMillis() - time;
		// A time in the future gives a negative diff, so it shows as 刚刚.
		if (diff < 60000L)
			return "刚刚";
		if (diff < 3600000L)
			return diff / 60000L + "分钟前";
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		// Hours are shown only within the same calendar day. 23 hours ago across midnight falls
		// through to 昨天.
		if (diff < 86400000L && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR))
			return diff / 3600000L + "小时前";
		// Moving now back one day lets the same year and day check find yesterday, also across a
		// new year.
		now.add(Calendar.DAY_OF_YEAR, -1);
		String pattern = now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "昨天 HH:mm"
				: now.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? "MM-dd HH:mm" : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(then.getTime());
	}
}
