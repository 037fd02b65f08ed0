package com.dormevio.zhiyue.android.model.meta.order;

/**
 * A field the buyer fills in when ordering: its id (the key of the value in the order) and its
 * label.
 */
public class OrderFieldMeta {
	String id;
	String name;

	/**
	 * Leaves id and name null; the public constructor is the one that sets them.
	 */
	OrderFieldMeta() {
	}

	public OrderFieldMeta(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
