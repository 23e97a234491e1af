/*
 * Returns the current date in the default time zone as a dotted yyyy.MM.dd string, using one
 * shared formatter.
 */
package com.cydelor.pixelart.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述:
 */

public class DateUtils {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    public static String getTodayDate(){
        return dateFormat.format(new Date());
    }
}
