/*
 * Looks up package metadata through the context from UiUtils, defaulting to the app's own package.
 * It derives the version code and name from that lookup, returning -1 or null when no context
 * exists or the package is not found.
 */
package com.eldevel.yuntooapk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil {

	public static PackageInfo getPackageInfo(String packageName) {
		PackageInfo info = null;

		Context context = UiUtils.getContext();
		if (context != null) {
			// A null, empty, whitespace-only or "null" name falls back to the current app package,
			// following StringUtil.isBlank.
			if (StringUtil.isBlank(packageName))
				packageName = context.getPackageName();

			PackageManager pm = context.getPackageManager();
			try {
				info = pm.getPackageInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (PackageManager.NameNotFoundException e) {
				Logger.printThrowable(e);
			}
		}

		return info;
	}

	public static int getVersionCode() {
		PackageInfo pi = getPackageInfo(null);
		// -1 means no package info was found, because either the context or the package was
		// missing.
		return pi != null ? pi.versionCode : -1;
	}

	public static String getVersionName() {
		PackageInfo pi = getPackageInfo(null);
		return pi != null ? pi.versionName : null;
	}

}
