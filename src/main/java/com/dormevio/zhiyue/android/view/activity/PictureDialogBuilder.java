package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

import java.util.List;

/** The choice between the camera and the gallery; the controller does the rest. */
public class PictureDialogBuilder {
	final Activity activity;
	final PictureDialogController controller;

	public PictureDialogBuilder(Activity activity, PictureDialogController controller) {
		this.activity = activity;
		this.controller = controller;
	}

	/** limit is the most pictures in all, selected the ones already chosen. */
	public void show(final boolean multi, final int limit, final List<ImageDraftImpl> selected) {
		String[] items = { activity.getString(R.string.picture_take), activity.getString(R.string.picture_peek) };
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0)
					controller.takePicture();
				else
					controller.peekPicture(multi, limit - (selected == null ? 0 : selected.size()));
			}
		}).show();
	}
}
