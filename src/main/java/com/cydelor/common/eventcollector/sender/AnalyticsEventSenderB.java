package com.cydelor.common.eventcollector.sender;

import android.content.Context;

import java.util.Map;

/**
 * The "analytics log B" back end of EventCollector. Its service is not named anywhere in the app,
 * and nothing registers this sender, so it hands events nowhere.
 */
public class AnalyticsEventSenderB implements EventSender {

    @Override
    public void logEvent(Context context, String eventName, Map<String, String> params) {
    }

    @Override
    public void logEvent(Context context, String eventName) {
    }
}
