/*
 * Returns the device model string that the system reports in Build.MODEL.
 */
package com.cydelor.common.utils;

import android.os.Build;

public class DeviceInfo {

    public static String getModel() {
        return Build.MODEL;
    }
}
