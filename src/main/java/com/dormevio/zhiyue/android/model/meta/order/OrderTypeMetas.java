/*
 * Holds the kinds of order a shop can publish, in a list that starts empty.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

public class OrderTypeMetas {
	List<OrderTypeMeta> items = new ArrayList<OrderTypeMeta>();

	public List<OrderTypeMeta> getItems() {
		return items;
	}

	public int size() {
		return items.size();
	}
}
