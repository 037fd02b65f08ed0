package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.user.User;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The current user of the app (null until a session or a stored copy gives one).
 */
public class UserManager {
	final ZhiyueApi api;
	/**
	 * Volatile, so a user set on one thread is seen by readers on other threads without a lock.
	 */
	volatile User user;

	public UserManager(ZhiyueApi api) {
		this.api = api;
	}

	public User getUser() {
		return user;
	}

	public String getUserId() {
		// Read once into a local so a concurrent setUser to null can't slip in between the check
		// and getId.
		User u = user;
		return u == null ? null : u.getId();
	}

	public void setUser(User user) throws IOException {
		// Memory is updated before the store, so if storing throws the new user is still kept in
		// memory.
		this.user = user;
		api.storeUser(user);
	}

	/** Writes the in-memory user (after a local change) to its stored copy. */
	public void storeUser() throws IOException {
		setUser(user);
	}

	public User queryUser(ExcuteType type) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		User loaded = api.queryUser(type);
		// A null answer keeps the current user, but the null is still returned to the caller.
		if (loaded != null)
			user = loaded;
		return loaded;
	}
}
