package com.dormevio.zhiyue.android.view.ayncio;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves the cropped avatar as a jpeg in the app's image dir and uploads it as the user's new
 * avatar. The callback gets the bitmap, and a message only when the server refused it.
 */
public class ChangeAvatarTask extends AsyncTask<Void, Void, Object> {

	public interface ChangeAvatarCallback {
		void handle(Bitmap bitmap, String message, Exception e);
	}

	final ZhiyueModel zhiyueModel;
	final Bitmap photo;
	final File imageDir;
	ChangeAvatarCallback callback;

	public ChangeAvatarTask(ZhiyueModel zhiyueModel, Bitmap photo, File imageDir) {
		this.zhiyueModel = zhiyueModel;
		this.photo = photo;
		this.imageDir = imageDir;
	}

	public void setCallback(ChangeAvatarCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			imageDir.mkdirs();
			File file = new File(imageDir, "avatar.jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			return zhiyueModel.changeAvatar(file);
		} catch (Exception e) {
			return e;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (callback == null)
			return;
		if (result instanceof Exception) {
			callback.handle(null, null, (Exception) result);
		} else {
			ActionMessage message = (ActionMessage) result;
			callback.handle(photo, message.getCode() == 0 ? null : message.getMessage(), null);
		}
	}
}
