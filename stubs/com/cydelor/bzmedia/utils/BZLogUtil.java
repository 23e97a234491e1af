package com.cydelor.bzmedia.utils;

import android.util.Log;

/**
 * Stand-in for the maker's media library log helper: a wrapper around android.util.Log.
 */
public class BZLogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
