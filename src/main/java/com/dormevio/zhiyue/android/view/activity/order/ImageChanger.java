package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;

import java.util.List;

/**
 * Takes the one image picked by camera or gallery (the two request codes) to replace another; a
 * later crop replaces it by the crop's file.
 */
public class ImageChanger {

	final PictureDialogController pictureDialogController;
	ImageDraftImpl selectedImage;

	public ImageChanger(Activity activity, SystemManagers systemManagers, ZhiyueScopedImageFetcher imageFetcher,
			int takePictureRequestCode, int peekPictureRequestCode) {
		pictureDialogController = new PictureDialogController(activity, systemManagers, takePictureRequestCode,
				peekPictureRequestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<ImageDraftImpl> images = pictureDialogController.onActivityResult(requestCode, resultCode, data);
		// Only the first picked image is kept; an empty or null pick keeps the image selected
		// before.
		if (images != null && !images.isEmpty() && images.get(0) != null)
			selectedImage = images.get(0);
	}

	public ImageDraftImpl getSelectedImage() {
		return selectedImage;
	}

	/** The image is now the file at path (a crop of the picked one). */
	public void onGotImageSuccess(String path) {
		selectedImage = new ImageDraftImpl(path, true);
	}
}
