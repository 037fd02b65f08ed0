package com.dormevio.zhiyue.android.model.meta.message;

import java.util.ArrayList;
import java.util.List;

/**
 * One page (or the pages loaded so far) of a message-centre list; next is the cursor of the
 * following page, "-1" after the last.
 */
public class UserMessages {
	List<Message> items = new ArrayList<Message>(0);
	String next;

	public List<Message> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}

	/** Puts the messages of the pages before this one in front of its own. */
	public UserMessages after(UserMessages before) {
		// Builds a new list, so before keeps its own items; before [a, b] and this [c] become [a,
		// b, c], and next stays this page's cursor.
		List<Message> all = new ArrayList<Message>(before.items);
		all.addAll(items);
		items = all;
		return this;
	}
}
