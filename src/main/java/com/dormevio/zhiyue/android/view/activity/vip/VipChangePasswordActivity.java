/*
 * Only an empty new password is refused locally. The old and new passwords, both trimmed, go
 * straight to the API, and the shared save flow shows any nonzero result.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;

/** Changes the user's password; the server refuses a wrong old password. Returns RESULT_OK. */
public class VipChangePasswordActivity extends VipEditActivity {
	public VipChangePasswordActivity() {
		super(R.layout.vip_change_password, R.string.vip_password);
	}

	@Override
	String check() {
		return text(R.id.text).isEmpty() ? getString(R.string.vip_password_empty) : null;
	}

	@Override
	ResultMessage save() throws Exception {
		return zhiyueModel.getApi().changePassword(text(R.id.old_password), text(R.id.text));
	}

	@Override
	void onSaved() {
		setResult(RESULT_OK);
	}
}
