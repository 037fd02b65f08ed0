package com.dormevio.zhiyue.android.model.meta.clip;

import java.util.List;

/**
 * A clip (column) of the app: what a menu entry opens. columnType says which screen; sub is a
 * SubType ordinal (TAG: the clip has tag tabs); itemId is the class id used for stats and shops;
 * url serves plugin and qr entries; following is 1 when the user follows the clip.
 */
public class ClipMeta {

	public enum ColumnType {
		/**
		 * Constants are lower case; a value read by name has to match one exactly.
		 */
		normal, feed, user, contrib, chatting, post, order, sp, publish, setting, usercenter, article, search, plugin, privated, qr
	}

	public enum SubType {
		/**
		 * sub is compared against these ordinals: NO_SUB is 0, TAG is 1.
		 */
		NO_SUB, TAG
	}

	public static class Tag {
		String id;
		String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	String id;
	String name;
	String itemId;
	ColumnType columnType;
	int sub;
	List<Tag> tags;
	String url;
	/**
	 * The setter lets the follow state change in place.
	 */
	int following;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getItemId() {
		return itemId;
	}

	public ColumnType getColumnType() {
		return columnType;
	}

	public int getSub() {
		return sub;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public String getUrl() {
		return url;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}
}
