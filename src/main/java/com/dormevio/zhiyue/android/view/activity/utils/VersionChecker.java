package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.dormevio.zhiyue.android.R;

/** Tells the user that this version can't handle something the server offers. */
public class VersionChecker {

	/** An order type this version has no editor for. */
	public static void checkOrderType(Activity activity, String orderTypeId) {
		// It only informs: OK just closes the dialog, and nothing is done with orderTypeId.
		new AlertDialog.Builder(activity).setTitle(R.string.version_too_old)
				.setMessage(activity.getString(R.string.version_order_type_unsupported, orderTypeId))
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
