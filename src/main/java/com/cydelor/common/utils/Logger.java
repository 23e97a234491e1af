/*
 * Every method logs at debug level except e and error, which log at error level; debug and error
 * only forward to d and e, and a null message is written as "null".
 */
package com.cydelor.common.utils;

import android.util.Log;

/**
 * Debug logger over android.util.Log; messages may carry "{}" placeholders, filled in order.
 */
public class Logger {

    public static void log(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void log(String tag, Throwable t) {
        // Logs the throwable's toString as the message, together with its stack trace.
        Log.d(tag, String.valueOf(t), t);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    /**
     * Each argument fills the next "{}"; extra arguments are dropped and extra placeholders stay
     * literal, so format("a{}b{}", 1) gives "a1b{}".
     */
    static String format(String msg, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = msg.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(msg, from, at).append(arg);
            from = at + 2;
        }
        return sb.append(msg.substring(from)).toString();
    }
}
