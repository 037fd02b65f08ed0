/*
 * Holds a community post that is to be confirmed into a clip, keeping the post's id with the clip,
 * title and its images already on the server. The constructor turns each ImageInfo into a
 * non-local image whose path is the image id.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A community post (contribId) to be confirmed into a clip; its images are already on the
 * server, so their paths hold image ids.
 */
public class ArticlePostDraft extends Draft {
	String clipId;
	String title;
	String note;
	String tagId;
	String contribId;
	List<ImageDraftImpl> images;

	public ArticlePostDraft() {
	}

	public ArticlePostDraft(long postTime, String postText, String clipId, String title, String contribId,
			List<ImageInfo> imageInfos, UploadStat state) {
		super(postTime, postText, state);
		this.clipId = clipId;
		this.title = title;
		this.contribId = contribId;
		// The list is built even when imageInfos is null, so after this constructor images is
		// never null. Each entry gets rotate 0, local false and the info's width and height. note
		// and tagId are not set here and have no setter.
		images = new ArrayList<ImageDraftImpl>();
		if (imageInfos != null)
			for (ImageInfo ii : imageInfos)
				images.add(new ImageDraftImpl(ii.getImageId(), 0, false, ii.getWidth(), ii.getHeight()));
	}

	@Override
	public DraftType type() {
		return DraftType.articlePost;
	}

	@Override
	public String name() {
		return "发布";
	}

	@Override
	public ImageResult imageResult() {
		// Local is passed as false because the paths are image ids. A null or empty list gives
		// null, as with a default-constructed draft.
		return (images != null && !images.isEmpty()) ? new ImageResult(images.get(0).getPath(), false, images.size())
				: null;
	}

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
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

	public String getTagId() {
		return tagId;
	}

	public String getContribId() {
		return contribId;
	}

	public List<ImageDraftImpl> getImages() {
		return images;
	}
}
