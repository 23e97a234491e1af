/*
 * Gives the default locale's language code, such as "en", and treats a null parameter map as
 * empty.
 */
package com.cydelor.common.tools;

import java.util.Locale;
import java.util.Map;

/**
 * Helpers for request parameters.
 */
public class ParamUtils {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isEmpty(Map<String, Object> params) {
        return params == null || params.isEmpty();
    }
}
