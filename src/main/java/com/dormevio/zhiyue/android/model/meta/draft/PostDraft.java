/*
 * Describes a post draft: text and state from Draft, plus a target string, an id and a list of
 * images, with the draft type, display name and first-image summary that Draft subclasses supply.
 * isEmpty tells whether a draft has neither text nor images.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 上传稿Draft
 */
public class PostDraft extends Draft {

	@Override
	public DraftType type() {
		return DraftType.post;
	}

	@Override
	public String name() {
		return "讨论";
	}

	String id;
	String targets;

	private List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>(0);

	public PostDraft() {
		super();
	}

	private PostDraft(long post_time, String targets, String postText, UploadStat state, String id) {
		super(post_time, postText, state);
		this.targets = targets;
		this.id = id;
	}

	public PostDraft(long post_time, String targets, String postText, List<ImageDraftImpl> images, UploadStat state,
			String id) {
		// images starts as an empty list and is replaced here by the given list, which may be
		// null.
		this(post_time, targets, postText, state, id);
		this.images = images;
	}

	public String getTargets() {
		return targets;
	}

	public void setTargets(String targets) {
		this.targets = targets;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<ImageDraftImpl> getImages() {
		return images;
	}

	public void setImages(List<ImageDraftImpl> images) {
		this.images = images;
	}

	public void addImages(ImageDraftImpl image) {
		if (images == null) {
			images = new LinkedList<ImageDraftImpl>();
		}
		images.add(image);
	}

	@Override
	public ImageResult imageResult() {
		// Summarises the first image's path and local flag together with the image count; null
		// when there are no images.
		return (images != null && !images.isEmpty()) ? new ImageResult(images.get(0).getPath(), images.get(0).local,
				images.size()) : null;
	}

	public static boolean isEmpty(PostDraft draft) {
		// Reads as null, or blank text and no images: a draft with blank text and two images is
		// not empty.
		return (draft == null) || (StringUtils.isBlank(draft.getPostText())) && (draft.getImages() == null || draft.getImages().size() == 0);
	}

}
