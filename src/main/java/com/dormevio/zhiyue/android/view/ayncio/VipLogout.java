package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;

import com.dormevio.zhiyue.android.api.model.meta.AppStartup;

/**
 * Ends the member session; the server answers with the device's session without a member.
 */
public class VipLogout extends Login {

	public VipLogout(Activity activity) {
		super(activity, null, null);
	}

	@Override
	AppStartup startup() throws Exception {
		// Only this call differs from Login, so the server's answer goes through the same steps as
		// a login's answer.
		return application.getZhiyueModel().logout();
	}
}
