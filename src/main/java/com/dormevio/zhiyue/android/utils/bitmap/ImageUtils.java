package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.view.ViewGroup;

public class ImageUtils {

	/** The size to ask the server for. */
	public static class ImageDrawInfo {
		public int imageWidth;
		public int imageHeight;

		ImageDrawInfo(int imageWidth, int imageHeight) {
			this.imageWidth = imageWidth;
			this.imageHeight = imageHeight;
		}
	}

	/** The image scaled to the screen width, keeping its aspect (used for the splash ad). */
	public static ImageDrawInfo fixWidthOptimizeDrawInfoForStart(int width, int height, int screenWidth) {
		// With an unknown size, the result is a square of the screen width.
		if (width <= 0 || height <= 0)
			return new ImageDrawInfo(screenWidth, screenWidth);
		// The long keeps height * screenWidth from overflowing int: 640x1136 on a 1080 screen
		// gives 1080x1917.
		return new ImageDrawInfo(screenWidth, (int) ((long) height * screenWidth / width));
	}

	/**
	 * Sizes the params so that the bitmap covers width x height; the overflow is cut at the
	 * bottom or the right, so the head of the image stays.
	 */
	public static void setLayoutParamsForCropHead(ViewGroup.LayoutParams params, int width, int height, Bitmap bitmap) {
		// Without a usable bitmap, the params are left as they were.
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0)
			return;
		// The larger scale makes the bitmap cover both sides: 100x200 into 300x300 scales by 3,
		// giving 300x600.
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		params.width = Math.round(bitmap.getWidth() * scale);
		params.height = Math.round(bitmap.getHeight() * scale);
	}
}
