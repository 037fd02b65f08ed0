package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;

import java.io.File;

/**
 * Turns an article's images into what the screen loads: the url of an image at the screen's
 * width (height by the image's own proportions), and the file the image cache keeps it in.
 */
public class ArticleContentTransform {
	final AppContext appContext;

	public ArticleContentTransform(AppContext appContext) {
		this.appContext = appContext;
	}

	public String getImageUrl(String imageId, ImageInfo info) {
		int width = appContext.getSystemManager().getDisplayMetrics().widthPixels;
		// Multiplies before dividing, so integer division keeps precision: a 600x400 image on a
		// 1080 screen gives 1080*400/600 = 720.
		int height = info != null && info.getWidth() > 0 ? width * info.getHeight() / info.getWidth() : 0;
		// Missing info, or a width or height of 0, yields the url without a size.
		return height > 0 ? ZhiyueUrl.genImageUrl0(imageId, width, height) : ZhiyueUrl.genImageUrl0(imageId);
	}

	public String getLocalImageFileName(String imageUrl) {
		// The name depends only on the url, so the same url always maps to the same file in the
		// cache folder.
		return new File(appContext.getSystemManager().getImageCacheDir(), ImageCache.hashKeyForDisk(imageUrl) + ".jpg").getAbsolutePath();
	}
}
