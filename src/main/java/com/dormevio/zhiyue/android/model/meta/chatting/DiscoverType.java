package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * An entry of the chat's discover list (people or groups to find); type names how it shows.
 */
public class DiscoverType {

	public enum ShowType {
		people, group
	}

	String type;
	String name;

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null when this app version can't show the type.
	 */
	public ShowType showType() {
		// Matches the exact, case-sensitive constant name, "people" or "group"; a null type gives
		// null.
		for (ShowType t : ShowType.values())
			if (t.name().equals(type))
				return t;
		return null;
	}
}
