/*
 * Static settings the host app fills before pushes arrive: notification icon resource ids, the
 * fallback activity class name, and the context that supplies the package name.
 */
package com.cydelor.common.push.pushCore;

import android.content.Context;

public class PushConfig {

    public static int smallIconRes = 0;

    public static int largeIconRes = 0;

    public static String defaultActivity = "";

    public static Context context;

    /**
     * 获取包名
     */
    public static String getPackageName() {
        // With no context the click action built from this becomes just "click.action".
        if (context == null) {
            return "";
        }
        return context.getPackageName();
    }
}
