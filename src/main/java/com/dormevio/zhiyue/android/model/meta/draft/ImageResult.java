package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * A draft's preview image (its first image) and how many images the draft has.
 */
public class ImageResult {
	final String path;
	final boolean local;
	/**
	 * local tells whether path names a file on this device; count includes the preview image.
	 */
	final int count;

	public ImageResult(String path, boolean local, int count) {
		this.path = path;
		this.local = local;
		this.count = count;
	}
}
