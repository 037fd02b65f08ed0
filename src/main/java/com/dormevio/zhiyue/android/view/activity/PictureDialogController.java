package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes a picture with the camera or picks pictures from the gallery, and turns the result into
 * local image drafts: each picture is saved as a file in the app's image folder, turned by its
 * EXIF orientation.
 */
public class PictureDialogController {
	final Activity activity;
	final SystemManagers systemManagers;
	final int takePictureFlag, peekPictureFlag;
	int peekLimit = 1;

	public PictureDialogController(Activity activity, SystemManagers systemManagers, int takePictureFlag, int peekPictureFlag) {
		this.activity = activity;
		this.systemManagers = systemManagers;
		this.takePictureFlag = takePictureFlag;
		this.peekPictureFlag = peekPictureFlag;
	}

	public void takePicture() {
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), takePictureFlag);
	}

	/** limit: how many pictures may still be added. */
	public void peekPicture(boolean multi, int limit) {
		peekLimit = Math.max(limit, 1);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi && peekLimit > 1);
		activity.startActivityForResult(intent, peekPictureFlag);
	}

	/**
	 * The drafts of the pictures got, or null when the result is not one of ours or was cancelled.
	 * A picture that can't be saved gives a null entry.
	 */
	public List<ImageDraftImpl> onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null)
			return null;
		List<ImageDraftImpl> drafts = new ArrayList<ImageDraftImpl>();
		if (requestCode == takePictureFlag) {
			Bundle extras = data.getExtras();
			drafts.add(save(extras == null ? null : (Bitmap) extras.get("data")));
		} else if (requestCode == peekPictureFlag) {
			ClipData clip = data.getClipData();
			if (clip != null) {
				for (int i = 0; i < clip.getItemCount() && drafts.size() < peekLimit; i++)
					drafts.add(copy(clip.getItemAt(i).getUri()));
			} else {
				drafts.add(copy(data.getData()));
			}
		} else {
			return null;
		}
		return drafts;
	}

	private File newFile() {
		return new File(systemManagers.getAppImageDir(), "pic_" + System.nanoTime() + ".jpg");
	}

	private ImageDraftImpl save(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		File file = newFile();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return new ImageDraftImpl(file.getPath(), true);
		} catch (Exception e) {
			return null;
		}
	}

	/** How far the picture is turned, in degrees, by its EXIF orientation. */
	private static int rotation(File file) throws IOException {
		int orientation = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		return orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
				: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
	}

	private ImageDraftImpl copy(Uri uri) {
		if (uri == null)
			return null;
		File file = newFile();
		try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return new ImageDraftImpl(file.getPath(), rotation(file), true, 0, 0);
		} catch (Exception e) {
			return null;
		}
	}
}
