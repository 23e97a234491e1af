package com.avos.avoscloud;

/**
 * Stand-in for LeanCloud's SDK (com.avos.avoscloud, not served): its settings.
 */
public class AVOSCloud {

    /** Whether the SDK's debug log is on: the app never turns it on. */
    public static boolean c() {
        return false;
    }
}
