package com.cydelor.pixelart.util;

public class ClickUtil {
    private static long lastClickTime;

    /**
     * True when the previous call came less than half a second ago.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }
}
