/*
 * Holds one process-wide Context; setAppContext must run before getAppContext, which returns its
 * application context.
 */
package com.cydelor.common.context;

import android.content.Context;

public class AppContext {
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext.getApplicationContext();
    }
}
