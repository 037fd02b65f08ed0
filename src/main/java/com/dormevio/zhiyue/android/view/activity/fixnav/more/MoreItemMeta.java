package com.dormevio.zhiyue.android.view.activity.fixnav.more;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

/** One entry of the "more" list: a clip and the kind of its column. */
public class MoreItemMeta {
	/**
	 * Never null-checked, so getType throws for an item built with a null clip.
	 */
	final ClipMeta meta;

	public MoreItemMeta(ClipMeta meta) {
		this.meta = meta;
	}

	public ClipMeta getMeta() {
		return meta;
	}

	public ClipMeta.ColumnType getType() {
		return meta.getColumnType();
	}
}
