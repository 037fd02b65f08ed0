package com.dormevio.zhiyue.android.api.model.meta;

/**
 * An image on the server: its id and pixel size.
 */
public class ImageInfo {
	String imageId;
	int width;
	int height;

	/**
	 * Package-private, so code elsewhere must pass id and size to the public constructor.
	 */
	ImageInfo() {
	}

	public ImageInfo(String imageId, int width, int height) {
		this.imageId = imageId;
		this.width = width;
		this.height = height;
	}

	public String getImageId() {
		return imageId;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
