package com.cydelor.bzmedia;

import android.content.Context;

/**
 * Stand-in for the maker's native media library (BZMedia): a small Java replacement with the
 * members the app calls. There is no native part to load, so init has nothing to set up.
 */
public class BZMedia {

    public static void init(Context context, boolean debugLog) {
    }

    /**
     * The layout of the frames handed to the recorder.
     */
    public enum PixelFormat {
        RGBA
    }
}
