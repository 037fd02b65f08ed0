package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The public face of a user shown beside content: id, name, avatar image id and whether the
 * viewer blocked the user (non-zero).
 */
public class UserInfo {
	String id;
	String name;
	String avatar;
	/**
	 * An int flag: any non-zero value means blocked, so test != 0, not == 1.
	 */
	int blocked;

	UserInfo() {
	}

	public UserInfo(String id, String name, String avatar, int blocked) {
		this.id = id;
		this.name = name;
		this.avatar = avatar;
		this.blocked = blocked;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getBlocked() {
		return blocked;
	}
}
