// Stand-in for the maker's update library, which can't be had here. There is no update server
// here either, so the latest version it answers is the installed one.
package com.ralnelia.updateapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class UpdateAPI {
	/** The installed version, from the package manager; null when it can't be read. */
	public static VersionInfo getCurrentVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return new VersionInfo(info.versionCode, info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** With no update server, the installed version. */
	public static VersionInfo getLatestVersion(Context context) {
		return getCurrentVersion(context);
	}
}
