/*
 * Reuses the rename layout's single text field for the number. The number is refused before any
 * request unless StringUtils.isPhoneNumber accepts it, and it is bound through the model.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.utils.StringUtils;

/** Binds a phone number to the user; returns RESULT_OK with the number under PHONE_NUM. */
public class VipBindPhoneActivity extends VipEditActivity {
	public VipBindPhoneActivity() {
		super(R.layout.vip_info_rename, R.string.vip_bind_phone_num);
	}

	@Override
	String check() {
		return StringUtils.isPhoneNumber(text(R.id.text)) ? null : getString(R.string.vip_phone_invalid);
	}

	@Override
	ResultMessage save() throws Exception {
		return zhiyueModel.bindPhone(text(R.id.text));
	}

	@Override
	void onSaved() {
		// Runs only after the server's result 0, so the caller gets back the same trimmed number
		// that was sent.
		setResult(RESULT_OK, new Intent().putExtra("PHONE_NUM", text(R.id.text)));
	}
}
