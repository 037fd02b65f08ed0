package com.dormevio.zhiyue.android.service;

import android.content.Context;
import android.content.pm.PackageManager;

/** The installed package of the app: its version. */
public class AppPackage {
	final int versionCode;

	public AppPackage(Context context) {
		int code = 0;
		try {
			code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// not installed as a package (as in some test hosts): version 0
		}
		// Stays 0 when the package lookup fails.
		versionCode = code;
	}

	public int getVersionCode() {
		return versionCode;
	}
}
