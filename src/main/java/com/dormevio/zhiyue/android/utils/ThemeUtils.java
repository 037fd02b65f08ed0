package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.res.Resources;

import com.dormevio.zhiyue.android.ZhiyueApplication;

/** Theming: a resource of the app's theme is the base resource's name + "_" + theme. */
public class ThemeUtils {

	/** The themed variant of the resource if the app has a theme and the variant exists, else the resource. */
	public static int themingResInFrame(Context context, int resId) {
		// The application must be a ZhiyueApplication. With no "theme" param, every resource stays
		// as it is.
		String theme = ((ZhiyueApplication) context.getApplicationContext()).getAppParams().get("theme");
		if (StringUtils.isBlank(theme))
			return resId;
		Resources res = context.getResources();
		// e.g. drawable bg_title with theme red looks up drawable bg_title_red. getIdentifier
		// gives 0 when it is missing.
		int themed = res.getIdentifier(res.getResourceEntryName(resId) + "_" + theme, res.getResourceTypeName(resId), context.getPackageName());
		return themed != 0 ? themed : resId;
	}
}
