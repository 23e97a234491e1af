/*
 * Reads the app's version name from the package manager and gives an empty string instead of null
 * when the name is missing or the package cannot be found.
 */
package com.cydelor.pixelart.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionUtil {

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
