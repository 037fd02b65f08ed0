/*
 * Resolves an app's named parameters to strings, and through the typed getters to enums and ints
 * with fixed fallbacks. A sub app asks the model's current BuildParam first. That BuildParam is
 * converted to a string map only when a new instance appears, and the map is reused otherwise. get
 * is synchronized so the conversion and its cached fields change together. The named getters read
 * through get, and the resource defaults answer whatever the server map does not.
 */
package com.dormevio.zhiyue.android;

import android.content.res.Resources;

import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * An app's id, types and keys. The default app reads them from the string array app_params; a
 * sub app from the server's BuildParam (by its JSON names), with sub_app_params for what that
 * leaves out or before it has loaded.
 */
public class AppParams {

	public enum AppType {
		MAX, MOMMY, PORTAL, MEDIA, VIP
	}

	public enum NavType {
		MENU, CUBE, FIX
	}

	public enum NavBlockType {
		NORMAL, HORIZONTAL, VERTICAL
	}

	public enum PushType {
		NONE, GETUI, BAIDU
	}

	/** Whether articles can be shared. */
	public enum ArticleShareStat {
		ENABLE, DISABLE
	}

	final AppContext appContext;
	final boolean subApp;
	final Map<String, String> defaults;
	BuildParam buildParam;
	/**
	 * Cached conversion of buildParam; null until the model first offers a BuildParam, so until
	 * then only the defaults answer.
	 */
	Map<String, String> built;

	public AppParams(AppContext appContext, boolean subApp) {
		this.appContext = appContext;
		this.subApp = subApp;
		Resources res = appContext.getApplication().getResources();
		defaults = toMap(res.getStringArray(subApp ? R.array.sub_app_params : R.array.app_params));
		if (!subApp)
			defaults.put("name", res.getString(R.string.app_name));
	}

	static Map<String, String> toMap(String[] items) {
		Map<String, String> map = new HashMap<String, String>();
		for (String item : items) {
			int eq = item.indexOf('=');
			// Splits at the first "=", so "about=a=b" maps about to "a=b". An item without "="
			// makes substring throw, so every array entry needs one. A repeated key keeps its last
			// value.
			map.put(item.substring(0, eq), item.substring(eq + 1));
		}
		return map;
	}

	/** The value of a parameter by its JSON name. */
	public synchronized String get(String key) {
		if (subApp) {
			BuildParam bp = appContext.getZhiyueModel() == null ? null : appContext.getZhiyueModel().getBuildParam();
			// Compared by identity: the map is rebuilt only when the model hands out a different
			// BuildParam object, not when fields of the same one change.
			if (bp != null && bp != buildParam) {
				buildParam = bp;
				built = new HashMap<String, String>();
				// convertValue turns the bean into its JSON property names and values, and
				// String.valueOf flattens each value, e.g. a number 2 becomes "2".
				for (Map.Entry<?, ?> e : ((Map<?, ?>) JsonObjectMapper.getObjectMapper().convertValue(bp, Map.class)).entrySet())
					built.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
			String value = built == null ? null : built.get(key);
			if (StringUtils.isNotBlank(value))
				return value;
		}
		return defaults.get(key);
	}

	/** A flag parameter: 1 or true. */
	public boolean is(String key) {
		String value = get(key);
		// Null and anything else, such as "yes" or "0", read as false.
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	public static <E extends Enum<E>> E toEnum(Class<E> type, String value, E def) {
		try {
			// Locale.US keeps upper-casing independent of the device language. A null value throws
			// inside the try, like an unknown name, and yields def.
			return Enum.valueOf(type, value.toUpperCase(java.util.Locale.US));
		} catch (Exception e) {
			return def;
		}
	}

	public String getAppId() {
		return appContext.getAppId();
	}

	public String getName() {
		return get("name");
	}

	public String getIcon() {
		return get("icon");
	}

	public AppType getAppType() {
		return toEnum(AppType.class, get("type"), AppType.MEDIA);
	}

	public NavType getNavType() {
		return toEnum(NavType.class, get("nav"), NavType.MENU);
	}

	public NavBlockType getBlockType() {
		return toEnum(NavBlockType.class, get("blockType"), NavBlockType.NORMAL);
	}

	public PushType getPushType() {
		return toEnum(PushType.class, get("push"), PushType.NONE);
	}

	public ArticleShareStat getShareStat() {
		return toEnum(ArticleShareStat.class, get("shareStat"), ArticleShareStat.ENABLE);
	}

	public int getInt(String key) {
		try {
			// A missing key (null) or text like "2.5" throws NumberFormatException and yields 0.
			return Integer.parseInt(get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
