package com.dormevio.zhiyue.android.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The installed package of the app: its name and version. */
public class AppPackage {
	final String packageName;
	final int versionCode;
	final String versionName;

	public AppPackage(Context context) {
		packageName = context.getPackageName();
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		versionCode = info == null ? 0 : info.versionCode;
		versionName = info == null || info.versionName == null ? "" : info.versionName;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}
}
