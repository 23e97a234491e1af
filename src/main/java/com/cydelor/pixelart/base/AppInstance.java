/*
 * An eagerly made singleton keeps the application context, not the context it was given, so that
 * it never holds an activity and any code can read the screen width; init must run first, or
 * ScreenUtils gets a null context and throws.
 */
package com.cydelor.pixelart.base;

import android.content.Context;

import com.cydelor.pixelart.util.ScreenUtils;

/**
 * Process-wide facts of the app, set up by PixelApplication.
 */
public class AppInstance {
    private static final AppInstance instance = new AppInstance();
    private Context context;

    public static AppInstance getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public int getScreenWidth() {
        return ScreenUtils.getScreenWidth(context);
    }
}
