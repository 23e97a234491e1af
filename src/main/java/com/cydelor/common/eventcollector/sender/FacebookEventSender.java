/*
 * Sends events to Facebook App Events, copying the parameter map into a Bundle of strings. The
 * AppEventsLogger is made lazily from the context of the first call and reused by every later
 * call.
 */
package com.cydelor.common.eventcollector.sender;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

public class FacebookEventSender implements EventSender {
    AppEventsLogger logger;

    @Override
    public void logEvent(Context context, String eventName, Map<String, String> params) {
        Bundle bundle = new Bundle();
        // params must not be null here, since its keySet is read directly; each value is copied
        // with putString.
        for (String key : params.keySet()) {
            bundle.putString(key, params.get(key));
        }
        if (logger == null) logger = AppEventsLogger.newLogger(context);
        logger.logEvent(eventName, bundle);
    }

    @Override
    public void logEvent(Context context, String eventName) {
        if (logger == null) logger = AppEventsLogger.newLogger(context);
        logger.logEvent(eventName);
    }
}
