/*
 * Builds and shows a two-button alert dialog. The three public factories differ only in the
 * confirm label: the delete variant without a label uses the btn_delete string. All of them go to
 * create, which wires confirm to the callback, leaves cancel to just close, lets an outside touch
 * cancel, shows the dialog and returns it.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.dormevio.zhiyue.android.R;

/**
 * The app's confirm dialogs: a title, a message, a confirm button and a cancel button. Each
 * create call shows its dialog at once.
 */
public class CuttDialog {

	public interface ConfirmCallback {
		/** Gets the confirm button. */
		void onClick(View v);
	}

	public static AlertDialog createConfirmDialog(Context context, LayoutInflater inflater, String title, String message,
			String confirmText, ConfirmCallback callback) {
		return create(context, title, message, confirmText, callback);
	}

	public static AlertDialog createDeleteDialog(Context context, LayoutInflater inflater, String title, String message,
			ConfirmCallback callback) {
		return create(context, title, message, context.getString(R.string.btn_delete), callback);
	}

	public static AlertDialog createDeleteDialog(Context context, LayoutInflater inflater, String title, String message,
			String deleteText, ConfirmCallback callback) {
		return create(context, title, message, deleteText, callback);
	}

	static AlertDialog create(Context context, String title, String message, String confirmText,
			final ConfirmCallback callback) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// A null callback is allowed; confirm then only closes the dialog. The
						// button handed over is looked up from the dialog by which, here the
						// positive button.
						if (callback != null)
							callback.onClick(((AlertDialog) d).getButton(which));
					}
				}).setNegativeButton(R.string.btn_cancel, null).create();
		// An outside touch cancels the dialog like the cancel button, without calling back.
		dialog.setCanceledOnTouchOutside(true);
		// Shown before returning, so callers receive a dialog that is already on screen and can
		// dismiss it.
		dialog.show();
		return dialog;
	}
}
