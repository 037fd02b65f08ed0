package com.dormevio.zhiyue.android.model.meta.order;

/**
 * A kind of order a shop can publish.
 */
public class OrderTypeMeta {
	/**
	 * Both stay null until filled; no constructor or setter here sets them.
	 */
	String id;
	String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
