/*
 * Passes events straight to Umeng's MobclickAgent with the parameter map unchanged; it keeps no
 * state, so each call uses the context it is given.
 */
package com.cydelor.common.eventcollector.sender;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengEventSender implements EventSender {
    @Override
    public void logEvent(Context context, String eventName, Map<String, String> paramsMap) {
        MobclickAgent.onEvent(context, eventName, paramsMap);
    }

    @Override
    public void logEvent(Context context, String eventName) {
        MobclickAgent.onEvent(context, eventName);
    }
}
