/*
 * Reads the running app's version code as a long through PackageInfoCompat, which works across
 * platform levels. It returns 0 if the app's own package lookup fails.
 */
package com.example.znxk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

public class AppUtil {

    // 当前应用的版本号
    public static long getAppVersionCode(Context context) {
        try {
            return PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
