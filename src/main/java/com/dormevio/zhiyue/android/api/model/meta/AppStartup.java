package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;

/**
 * What the server hands the app at startup and login: the user with its session token, the
 * splash resource and the share vendors.
 */
public class AppStartup {
	User user;
	/**
	 * The session token travels beside the user, not inside it, so read both from here.
	 */
	String token;
	AppResource resource;
	Vendors vendors;

	public User getUser() {
		return user;
	}

	public String getToken() {
		return token;
	}

	public AppResource getResource() {
		return resource;
	}

	public Vendors getVendors() {
		return vendors;
	}
}
