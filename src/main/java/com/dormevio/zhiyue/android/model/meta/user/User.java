/*
 * Holds the user's id, profile (name, avatar, description, phone) and two flags; only the profile
 * fields have setters, while id, admin and anonymous have only getters.
 */
package com.dormevio.zhiyue.android.model.meta.user;

/**
 * The signed-in user (an anonymous one before login).
 */
public class User {
	String id;
	String name;
	String avatar;
	String desc;
	String phone;
	boolean admin;
	boolean anonymous;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Changes only this object; nothing here sends the new name anywhere.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isAdmin() {
		return admin;
	}

	public boolean isAnonymous() {
		return anonymous;
	}
}
