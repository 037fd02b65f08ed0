package com.dormevio.zhiyue.android.model.meta.order;

/**
 * An order placed on a published order (the item): who placed it, when, and what was put in
 * (the server's one-line summary of the fields and the shop cart).
 */
public class OrderPlacedMeta {
	/**
	 * The id of the published order this one was placed on, not of the placed order.
	 */
	String itemId;
	String typeId;
	String typeName;
	String title;
	String buyerName;
	/**
	 * One line already made by the server; nothing here splits it back into field values.
	 */
	String text;
	long createTime;

	public String getItemId() {
		return itemId;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTitle() {
		return title;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public String getText() {
		return text;
	}

	public long getCreateTime() {
		return createTime;
	}
}
