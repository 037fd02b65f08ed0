package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A sub app's build parameters from the server, read by AppParams through these JSON names: its
 * id, name and icon, its types (type, nav, blockType, fixNavType, push), list show types and data
 * type, its switches (1 = on; null when not set), its keys, and its splash or cover image ids.
 */
public class BuildParam {
	String appId;
	String name;
	String icon;
	String about;
	String theme;
	String type;
	String nav;
	String blockType;
	String fixNavType;
	String push;
	String showType;
	String feedShowType;
	String dataType;
	String feedTitle;
	String shareStat;
	String barUrl;
	String welcomeSlotId;
	/**
	 * Switches are boxed so null (not set) differs from 0 (off); unbox only after a null check.
	 */
	Integer vip;
	Integer publish;
	Integer order;
	Integer search;
	Integer waterMark;
	Integer ad;
	Integer autoShare;
	Integer cover;
	Integer articleImage;
	Integer noteUser;
	Integer showLoc;
	Integer mpList;
	Integer logo;
	String qqKey;
	String wxKey;
	/**
	 * splash and cover5 are image ids, like AppResource.splash.
	 */
	String splash;
	String cover5;

	public String getAppId() {
		return appId;
	}

	public String getName() {
		return name;
	}

	public String getSplash() {
		return splash;
	}

	public String getCover5() {
		return cover5;
	}
}
