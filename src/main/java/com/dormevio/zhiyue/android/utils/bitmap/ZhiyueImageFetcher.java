package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the server's images (by image id or url) through the app's disk cache, and local files.
 */
public class ZhiyueImageFetcher extends ImageWorker {
	final ImageCache imageCache;

	public ZhiyueImageFetcher(ImageCache imageCache) {
		this.imageCache = imageCache;
	}

	/** The file that holds, or will hold, the url's image. */
	public String getLocalFileName(String url) {
		return imageCache.getFile(url).getPath();
	}

	// an image id is turned into its server url; a size of 0 asks for the original
	static String toUrl(String imageId, int width, int height) {
		// Full urls pass through unchanged. The sizes are then still used for decoding, but not
		// for the url.
		if (imageId.startsWith("http://") || imageId.startsWith("https://"))
			return imageId;
		// A single 0 side also asks for the original.
		return width > 0 && height > 0 ? ZhiyueUrl.genImageUrl0(imageId, width, height) : ZhiyueUrl.genImageUrl0(imageId);
	}

	public void loadImage(String imageId, ImageView imageView) {
		loadImage(imageId, 0, 0, imageView, null);
	}

	public void loadImage(String imageId, int width, int height, ImageView imageView) {
		loadImage(imageId, width, height, imageView, null);
	}

	public void loadImage(String imageId, int width, int height, ImageView imageView, ImageQuery.Callback callback) {
		// The size is part of the url, so each size is cached as its own file.
		load(new ImageQuery(toUrl(imageId, width, height), false, width, height, false, imageView, callback));
	}

	/** Loads the image cut as a circle. */
	public void loadCroppedImage(String imageId, int width, int height, ImageView imageView) {
		load(new ImageQuery(toUrl(imageId, width, height), false, width, height, true, imageView, null));
	}

	public void loadImageByUrl(String url, ImageView imageView, ImageQuery.Callback callback) {
		// With sizes of 0, the image is decoded at full size.
		load(new ImageQuery(url, false, 0, 0, false, imageView, callback));
	}

	public void loadLocalImage(String path, int width, int height, ImageView imageView, ImageQuery.Callback callback) {
		// The path is read directly; it is never downloaded or cached.
		load(new ImageQuery(path, true, width, height, false, imageView, callback));
	}

	/** Downloads the url into the cache; the callback runs on the main thread. */
	public void loadImageToLocal(final String url, final Download2LocalCallback callback) {
		// Runs on its own thread, outside the image-load pool.
		new Thread() {
			@Override
			public void run() {
				File file = null;
				// A failed download is reported as handle(false, url, null).
				try {
					file = download(url);
				} catch (IOException e) {
				}
				final File result = file;
				// Posted to the main looper, so the callback may touch views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.handle(result != null, url, result);
					}
				});
			}
		}.start();
	}

	public void flushCache() {
		imageCache.flush();
	}

	@Override
	protected Bitmap processBitmap(ImageQuery query) throws IOException {
		File file = query.local ? new File(query.key) : download(query.key);
		// A missing local file gives null rather than an error.
		return file.exists() ? ImageResizer.decodeSampledBitmapFromFile(file.getPath(), query.reqWidth, query.reqHeight) : null;
	}

	File download(String url) throws IOException {
		File file = imageCache.getFile(url);
		// A cached file is used as it is, with no check of its age.
		if (file.exists())
			return file;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 10 s to connect and 20 s between reads. A timeout surfaces as an IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			// Any other status fails the load and leaves the cache untouched.
			if (conn.getResponseCode() != 200)
				throw new IOException(conn.getResponseCode() + " " + url);
			// The stream is closed before the finally block disconnects.
			try (InputStream in = conn.getInputStream()) {
				return imageCache.put(url, in);
			}
		} finally {
			conn.disconnect();
		}
	}
}
