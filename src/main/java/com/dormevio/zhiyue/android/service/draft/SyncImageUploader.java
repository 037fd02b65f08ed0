package com.dormevio.zhiyue.android.service.draft;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Uploads one image on the calling thread through an Uploader (a draft image or a chat image).
 * A local image is sent as its file, turned by its rotation first; a remote image already has
 * its id on the server, which is its path, and is not sent again.
 */
public class SyncImageUploader {

	public interface Uploader {
		/** Sends the file and returns the server's answer. */
		Object upload(File file) throws Exception;
	}

	public static class Result {
		/** what the uploader returned, or the remote image's id as an ActionMessage */
		public Object returned;
		/** set when the answer is an ActionMessage, whose message is then the image id */
		public ImagePostResult postResult;
		public Exception e;
	}

	final Uploader uploader;

	public SyncImageUploader(Uploader uploader) {
		this.uploader = uploader;
	}

	public Result execute(ImageDraftImpl image) {
		Result result = new Result();
		try {
			// A remote image counts as an upload that succeeded, with its path as the returned id.
			result.returned = image.isLocal() ? uploader.upload(rotated(image)) : new ActionMessage(0, image.getPath());
			if (result.returned instanceof ActionMessage)
				result.postResult = new ImagePostResult((ActionMessage) result.returned);
		} catch (Exception e) {
			// Exceptions are caught into e, leaving returned and postResult null.
			e.printStackTrace();
			result.e = e;
		}
		return result;
	}

	private static File rotated(ImageDraftImpl image) throws Exception {
		File file = new File(image.getPath());
		// 0, 360 or -360 send the original file unchanged.
		if (image.getRotate() % 360 == 0)
			return file;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null)
			throw new Exception("图片无法读取");
		Matrix matrix = new Matrix();
		matrix.postRotate(image.getRotate());
		// Filtering smooths the turned image; any angle other than a multiple of 90 also enlarges
		// it to hold the rotated corners.
		Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		File out = File.createTempFile("upload", ".jpg");
		try (FileOutputStream os = new FileOutputStream(out)) {
			// The turned image is written as JPEG at quality 90 to a new temp file, which is what
			// gets sent.
			turned.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		return out;
	}
}
