package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.InputStream;

/** Decodes bitmaps no larger than needed, and rotates and rounds them. */
public class ImageResizer {

	public static BitmapFactory.Options decodeBitmapSizeFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the size is read into outWidth and outHeight. No pixels are decoded, and the call
		// returns null.
		options.inJustDecodeBounds = true;
		// For an unreadable file, outWidth and outHeight are -1, so the sample stays 1.
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	/** A size of 0 or less decodes the whole image. */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = decodeBitmapSizeFromFile(path);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// Turned off again so the second decode loads the pixels.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	// the largest power of 2 that keeps both sides at least the requested size
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// e.g. 4000x3000 asked for 1000x700: a sample of 4 gives 1000x750, while 8 would give
			// 500x375, which is too small, so 4 is used.
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight)
				sample *= 2;
		}
		return sample;
	}

	public static Bitmap decodeResource(Resources res, int resId, BitmapFactory.Options options) {
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static Bitmap decodeStream(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	/** A new bitmap turned by degrees, or the same one for no turn. */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// % 360 also treats -360 and 720 as no turn.
		if (bitmap == null || degrees % 360 == 0)
			return bitmap;
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// filter true smooths the turned pixels. The input is not recycled; the caller owns both
		// bitmaps.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** The bitmap's centre square cut as a circle (avatars), or null if it can't be made. */
	public static Bitmap getCroppedBitmap(Bitmap bitmap) {
		// A recycled bitmap can't be drawn, so it yields null.
		if (bitmap == null || bitmap.isRecycled())
			return null;
		// The shorter side sets the square: 300x200 gives a 200 circle, with 50 cut from left and
		// right.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		if (size <= 0)
			return null;
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The circle is drawn first; SRC_IN then keeps the bitmap only where the circle is.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, -(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f, paint);
		return out;
	}
}
