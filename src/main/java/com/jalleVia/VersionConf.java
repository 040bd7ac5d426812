/*
 * Holds the announced version in static fields that the whole process shares, and reads the
 * installed versionCode from the PackageManager, giving -1 if the package isn't found.
 */
package com.jalleVia;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The newest version that the update server announces, and the installed one.
 */
public class VersionConf {
	public static int newVerCode = -1;
	public static String newVerName = "";

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
