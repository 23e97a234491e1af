package com.cydelor.common.eventcollector;

import android.content.Context;

import java.util.Map;

/**
 * Records a user action with its parameters through {@link EventCollector}.
 */
public class UserActionStatistics {

    public static void onEvent(Context context, String eventName, Map<String, String> params) {
        EventCollector.logEventWithParams(context, eventName, params);
    }
}
