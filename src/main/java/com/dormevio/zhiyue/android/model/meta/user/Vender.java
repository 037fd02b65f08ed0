package com.dormevio.zhiyue.android.model.meta.user;

/**
 * A share vendor (SNS) and whether the user bound an account to it; id is one of the tags.
 */
public class Vender {
	/**
	 * Vendors.getVender compares an id to these tags with equals, so case must match.
	 */
	public static final String SINA_WEIBO_TAG = "sina";
	public static final String TENGXUN_WEIBO_TAG = "tengxun";
	public static final String QQ_TAG = "qq";
	public static final String RENREN_TAG = "renren";

	String id;
	String name;
	boolean bound;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isBound() {
		return bound;
	}

	public void setBound(boolean bound) {
		this.bound = bound;
	}
}
