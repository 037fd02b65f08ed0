/*
 * Holds an article the user writes for a clip until it is uploaded. It adds the clip, title, note,
 * location, share target, tag and image list to the base draft's time, text and state. The draft
 * list reads it through type, name and imageResult.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import java.util.List;

/**
 * An article written for a clip: title, note, location, share targets and tag besides the text
 * and images.
 */
public class ArticleDraft extends Draft {
	String clipId;
	String title;
	String note;
	String loc;
	String target;
	String tagId;
	List<ImageDraftImpl> images;

	/**
	 * Leaves every field null, so images stays null and imageResult returns null.
	 */
	public ArticleDraft() {
	}

	public ArticleDraft(long postTime, String postText, UploadStat state, String clipId, String title, String note,
			String loc, String target, String tagId, List<ImageDraftImpl> images) {
		super(postTime, postText, state);
		this.clipId = clipId;
		this.title = title;
		this.note = note;
		this.loc = loc;
		this.target = target;
		this.tagId = tagId;
		this.images = images;
	}

	@Override
	public DraftType type() {
		return DraftType.article;
	}

	@Override
	public String name() {
		return "文章";
	}

	@Override
	public ImageResult imageResult() {
		// The preview is the first image with its own local flag, plus the image count. A null or
		// empty list gives null. Example: three images whose first is a local file give that path,
		// true and 3.
		return (images != null && !images.isEmpty()) ? new ImageResult(images.get(0).getPath(), images.get(0).local,
				images.size()) : null;
	}

	public String getClipId() {
		return clipId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNote() {
		return note;
	}

	public String getLoc() {
		return loc;
	}

	public String getTarget() {
		return target;
	}

	public String getTagId() {
		return tagId;
	}

	public List<ImageDraftImpl> getImages() {
		return images;
	}

	public void setImages(List<ImageDraftImpl> images) {
		this.images = images;
	}
}
