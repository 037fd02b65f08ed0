package com.dormevio.zhiyue.android.model.meta.draft;

import java.io.Serializable;

/**
 * An image of a draft: a local file path (local) or the id of an image already on the server,
 * with the rotation to apply before upload and its shown size.
 */
public class ImageDraftImpl implements Serializable {
	String path;
	int rotate;
	/**
	 * Decides whether path is a local file path or a server image id.
	 */
	boolean local;
	int width;
	int height;

	/**
	 * Leaves path null, local false and rotate, width and height 0.
	 */
	ImageDraftImpl() {
	}

	public ImageDraftImpl(String path, boolean local) {
		// No rotation; width and height are unknown, so 0.
		this(path, 0, local, 0, 0);
	}

	public ImageDraftImpl(String path, int rotate, boolean local, int width, int height) {
		this.path = path;
		this.rotate = rotate;
		this.local = local;
		this.width = width;
		this.height = height;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getRotate() {
		return rotate;
	}

	public boolean isLocal() {
		return local;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
