package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.R;

/**
 * Told when an SNS binding comes back with result 10: that SNS account already belongs to
 * another user. With login offered, the user may log in as that user instead.
 */
public class AuthDeduplicateDialog {
	final Activity activity;

	public AuthDeduplicateDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * requestCodeLogin is used only when offerLogin is true, and it comes back to activity when
	 * the login screen finishes.
	 */
	public void show(boolean offerLogin, final int requestCodeLogin) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(R.string.vip_auth_duplicate);
		if (offerLogin) {
			builder.setPositiveButton(R.string.btn_login, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					VipLoginActivity.startForResult(activity, requestCodeLogin);
				}
			}).setNegativeButton(R.string.btn_cancel, null);
		} else {
			// Without login offered, the dialog only tells and closes.
			builder.setPositiveButton(R.string.vip_ok, null);
		}
		builder.show();
	}
}
