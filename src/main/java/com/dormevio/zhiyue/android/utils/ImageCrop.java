package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/** Starts the system's crop screen for a square cut. */
public class ImageCrop {

	/** The cut comes back as a bitmap in the result's "data" extra. */
	public static void cropImageUri(Activity activity, Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = cropIntent(uri, outputX, outputY);
		// The cut comes back inside the result intent.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/** The cut is written to out. */
	public static void cropImageUri(Activity activity, Uri uri, Uri out, int outputX, int outputY, int requestCode) {
		Intent intent = cropIntent(uri, outputX, outputY);
		// With return-data false, the crop screen writes to EXTRA_OUTPUT instead.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	static Intent cropIntent(Uri uri, int outputX, int outputY) {
		// This is an implicit intent. If no app handles the action, startActivityForResult throws
		// ActivityNotFoundException.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect keeps the cut square. outputX and outputY give the result's size in pixels.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		// Lets the crop screen scale the cut to outputX by outputY.
		intent.putExtra("scale", true);
		return intent;
	}
}
