package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a shop's orders, the cursor of the next page (0 or "-1" at the end) and the user's
 * stored order data (data).
 */
public class OrderItemMetas {
	List<OrderItemMeta> items = new ArrayList<OrderItemMeta>();
	/**
	 * next may be "0" or "-1" at the end, so read it through getLongNext rather than comparing
	 * strings.
	 */
	String next;
	String data;

	public List<OrderItemMeta> getItems() {
		return items;
	}

	public int size() {
		return items.size();
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/**
	 * The cursor as a number; -1 when it is missing or not a number.
	 */
	public long getLongNext() {
		// A null or non-numeric cursor throws NumberFormatException, which is caught, so it reads
		// as -1, the same as the last page.
		try {
			return Long.parseLong(next);
		} catch (Exception e) {
			return -1;
		}
	}

	public String getData() {
		return data;
	}
}
