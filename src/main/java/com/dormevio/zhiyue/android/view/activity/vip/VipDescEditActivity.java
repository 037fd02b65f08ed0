/*
 * Opens with the current description prefilled from the TEXT extra. Any text is accepted, an empty
 * one included, because check never refuses, and it is saved through the model.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;

/** Edits the user's description; returns VipCenterActivityController.OK_RESULT once saved. */
public class VipDescEditActivity extends VipEditActivity {
	public VipDescEditActivity() {
		super(R.layout.vip_info_rename, R.string.vip_desc);
	}

	public static void startForResult(Activity activity, String desc, int requestCode) {
		activity.startActivityForResult(new Intent(activity, VipDescEditActivity.class).putExtra(TEXT, desc), requestCode);
	}

	@Override
	String check() {
		return null;
	}

	@Override
	ResultMessage save() throws Exception {
		return zhiyueModel.updateUserDesc(text(R.id.text));
	}

	@Override
	void onSaved() {
		// The caller gets this code, not RESULT_OK, as the sign of a saved description.
		setResult(VipCenterActivityController.OK_RESULT);
	}
}
