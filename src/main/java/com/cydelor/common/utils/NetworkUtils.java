/*
 * Reports network availability by deferring entirely to AppUtils.isNetworkAvailable.
 */
package com.cydelor.common.utils;

import android.content.Context;

import com.cydelor.pixelart.util.AppUtils;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }
}
