package com.cydelor.pixelart.storage;

import android.content.Context;

import java.io.File;

/**
 * Named folders under the app's cache folder.
 */
public class CacheDirs {
    private static File root;

    public static void init(Context context) {
        root = context.getCacheDir();
    }

    /**
     * The folder, made anew when missing: callers delete it whole and use it again.
     */
    public static File getCacheDir(String name) {
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
