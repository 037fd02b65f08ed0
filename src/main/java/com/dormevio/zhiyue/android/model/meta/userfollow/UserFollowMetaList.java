package com.dormevio.zhiyue.android.model.meta.userfollow;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

import java.util.ArrayList;
import java.util.List;

/**
 * The clips a user follows; each one's following says whether the viewer follows it too.
 */
public class UserFollowMetaList {
	List<ClipMeta> items = new ArrayList<ClipMeta>();

	public List<ClipMeta> getItems() {
		return items;
	}

	public int size() {
		return items.size();
	}

	/**
	 * Uses ClipMetaList's lookup, so this list and ClipMetaList match clip ids the same way.
	 */
	public ClipMeta getListItemByClipId(String clipId) {
		return ClipMetaList.find(items, clipId);
	}
}
