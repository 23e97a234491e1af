/*
 * Thin wrappers over the support-library permission calls: request a set of permissions, check
 * whether one is granted, and test whether the system would show no rationale.
 */
package com.cydelor.pixelart.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 描述:
 * 权限工具类
 */

public class PermissionUtils {
    /**
     * 请求权限
     * @param permissions
     * @param requestCode
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode){
        if(null != permissions){
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * 判断是否有定义的权限
     * @return
     */
    public static boolean hasPermission(Activity activity, String permission){
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True whenever shouldShowRequestPermissionRationale is false. That happens both before the
     * first request and after the user chose never to be asked again.
     */
    public static boolean isPermissionDenied(Activity activity, String permission){
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
