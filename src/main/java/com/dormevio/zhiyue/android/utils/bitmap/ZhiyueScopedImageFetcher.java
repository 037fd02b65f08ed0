package com.dormevio.zhiyue.android.utils.bitmap;

/**
 * A fetcher for one screen: it shares the app's disk cache, and its loads stop while its screen
 * is paused (setExitTasksEarly).
 */
public class ZhiyueScopedImageFetcher extends ZhiyueImageFetcher {

	/**
	 * Pass the shared ImageCache; each screen keeps its own pause flag.
	 */
	public ZhiyueScopedImageFetcher(ImageCache imageCache) {
		super(imageCache);
	}
}
