package com.dormevio.zhiyue.android.view.ayncio;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves the cropped avatar as a jpeg in the app's image dir and uploads it as the user's new
 * avatar. The callback gets the bitmap, and a message only when the server refused it.
 */
public class ChangeAvatarTask extends ApiCall<ActionMessage> {

	public interface ChangeAvatarCallback {
		void handle(Bitmap bitmap, String message, Exception e);
	}

	final ZhiyueModel zhiyueModel;
	final Bitmap photo;
	final File imageDir;
	ChangeAvatarCallback callback;

	public ChangeAvatarTask(ZhiyueModel zhiyueModel, Bitmap photo, File imageDir) {
		super(null);
		this.zhiyueModel = zhiyueModel;
		this.photo = photo;
		this.imageDir = imageDir;
	}

	public void setCallback(ChangeAvatarCallback callback) {
		this.callback = callback;
	}

	@Override
	protected ActionMessage call() throws Exception {
		// If the directory can't be made, FileOutputStream throws and done gets the exception.
		imageDir.mkdirs();
		// Each change overwrites the same avatar.jpg.
		File file = new File(imageDir, "avatar.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 90 of 100. The stream is closed before the upload, so the file is
			// complete.
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return zhiyueModel.changeAvatar(file);
	}

	@Override
	protected void done(Exception e, ActionMessage message) {
		if (callback == null)
			return;
		if (e != null)
			callback.handle(null, null, e);
		else
			callback.handle(photo, message.getCode() == 0 ? null : message.getMessage(), null);
	}
}
