package com.dormevio.zhiyue.android.model.meta.clip;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's clips: all of them (menus), and, for fixed navigation, the clips of the tabs and the
 * entries of the "more" tab (these are in clips too).
 */
public class ClipMetaList {
	ArrayList<ClipMeta> clips = new ArrayList<ClipMeta>();
	ArrayList<ClipMeta> fixClip = new ArrayList<ClipMeta>();
	ArrayList<ClipMeta> moreClip = new ArrayList<ClipMeta>();

	public int size() {
		return clips.size();
	}

	/**
	 * Searches only clips; fixClip and moreClip entries are found there because they are in clips
	 * too.
	 */
	public ClipMeta getClip(String clipId) {
		return find(clips, clipId);
	}

	/**
	 * The clip with that id in the list, or null.
	 */
	public static ClipMeta find(List<ClipMeta> list, String clipId) {
		for (ClipMeta clip : list)
			if (clip.getId() != null && clip.getId().equals(clipId))
				return clip;
		return null;
	}

	public ArrayList<ClipMeta> getClips() {
		return clips;
	}

	public ArrayList<ClipMeta> getFixClip() {
		return fixClip;
	}

	public ArrayList<ClipMeta> getMoreClip() {
		return moreClip;
	}
}
