/*
 * Contract each analytics backend implements: log an event by name, optionally with string
 * parameters.
 */
package com.cydelor.common.eventcollector.sender;

import android.content.Context;

import java.util.Map;

public interface EventSender {
    void logEvent(Context context, String eventName, Map<String, String> params);
    void logEvent(Context context, String eventName);
}
