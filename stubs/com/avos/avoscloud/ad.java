package com.avos.avoscloud;

import android.util.Log;

/**
 * Stand-in for LeanCloud's SDK (com.avos.avoscloud, not served): its log.
 */
public class ad {

    public static class a {

        public static void b(String msg) {
            Log.d("avoscloud", msg);
        }
    }
}
