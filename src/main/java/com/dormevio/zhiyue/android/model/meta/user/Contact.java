/*
 * Holds a contact's name, address and phone as plain values.
 */
package com.dormevio.zhiyue.android.model.meta.user;

/**
 * The contact a submission is sent with.
 */
public class Contact {
	String name;
	String address;
	String phone;

	/**
	 * Leaves all three fields null until something sets them.
	 */
	Contact() {
	}

	public Contact(String name, String address, String phone) {
		this.name = name;
		this.address = address;
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}
}
