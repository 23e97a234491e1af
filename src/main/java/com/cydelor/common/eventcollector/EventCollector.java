/*
 * Logs analytics events by first writing each event as JSON to the log under the tag StatOnEvent,
 * then handing it to the registered senders whose backend flag is set. The two flagged methods do
 * the work; logEvent and logEventWithParams call them with all four flags true. Senders live in
 * one static list shared by every caller, which getSenders fills with defaultSender when it is
 * empty, and each entry is picked by its class.
 */
package com.cydelor.common.eventcollector;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.eventcollector.sender.AnalyticsEventSenderB;
import com.cydelor.common.eventcollector.sender.AnalyticsEventSenderC;
import com.cydelor.common.eventcollector.sender.EventSender;
import com.cydelor.common.eventcollector.sender.FacebookEventSender;
import com.cydelor.common.eventcollector.sender.UmengEventSender;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于上报事件，同时记录事件json到日志
 */
public class EventCollector {

    /**
     * defaultSender is what getSenders puts into an empty list; if it is null, the send loops skip
     * it and nothing reaches any backend.
     */
    private static EventSender defaultSender;
    private static EventSender umengSender;
    private static EventSender facebookSender;
    private static EventSender analyticsSender;

    //发送者集合
    private static List<EventSender> senders = new ArrayList<>();

    /**
     * The empty check runs on every call, but after one add the list is no longer empty, so
     * defaultSender is added at most once, even when it is null.
     */
    private static List<EventSender> getSenders() {
        if (CollectionUtils.isEmpty(senders))
            senders.add(defaultSender);
        return senders;
    }

    /**
     * 记录事件
     *
     * @param context
     * @param eventName 事件名
     * @param umeng     是否上报umeng
     * @param analyticsB 是否上报分析日志B
     * @param analyticsC 是否上报分析日志C
     * @param facebook  是否上报facebook
     */
    public static void logEventFlagged(Context context, String eventName, boolean umeng, boolean analyticsB, boolean analyticsC, boolean facebook) {
        // buildEventJson gives null for a null or empty name or a JSON failure; then only the log
        // line is skipped, and the senders are still called with the same name.
        String json = buildEventJson(eventName, null);
        if (json != null) {
            Logger.log("StatOnEvent", json);
        }

        for (EventSender sender : getSenders()) {
            if (sender == null)
                continue;
            // Matching is by instanceof, so a sender of none of these four types never gets the
            // event, even with every flag true; e.g. umeng true and facebook false reaches a
            // UmengEventSender and skips a FacebookEventSender.
            if ((sender instanceof UmengEventSender && umeng)
                    || (sender instanceof AnalyticsEventSenderB && analyticsB)
                    || (sender instanceof AnalyticsEventSenderC && analyticsC)
                    || (sender instanceof FacebookEventSender && facebook)
            ) {
                sender.logEvent(context, eventName);
            }
        }
    }

    /**
     * 记录事件
     *
     * @param context
     * @param eventName 事件名
     */
    public static void logEvent(Context context, String eventName) {
        logEventFlagged(context, eventName, true, true, true, true);
    }

    /**
     * 记录事件
     *
     * @param context
     * @param eventName 事件名
     * @param params    参数列表
     * @param umeng     是否上报umeng
     * @param analyticsB 是否上报分析日志B
     * @param analyticsC 是否上报分析日志C
     * @param facebook  是否上报facebook
     */
    public static void logEventWithParamsFlagged(Context context, String eventName, Map<String, String> params, boolean umeng, boolean analyticsB, boolean analyticsC, boolean facebook) {
        String json = buildEventJson(eventName, params);
        if (json != null) {
            Logger.log("StatOnEvent", json);
        }

        for (EventSender sender : getSenders()) {
            if (sender == null)
                continue;
            if ((sender instanceof UmengEventSender && umeng)
                    || (sender instanceof AnalyticsEventSenderB && analyticsB)
                    || (sender instanceof AnalyticsEventSenderC && analyticsC)
                    || (sender instanceof FacebookEventSender && facebook)
            ) {
                // The same params map, which may be null or empty, goes to each chosen sender
                // unchanged.
                sender.logEvent(context, eventName, params);
            }
        }

    }

    /**
     * 记录带参数的事件
     *
     * @param context
     * @param eventName 事件名
     * @param params
     */
    public static void logEventWithParams(Context context, String eventName, Map<String, String> params) {
        logEventWithParamsFlagged(context, eventName, params, true, true, true, true);
    }

    /**
     * 包装事件信息
     *
     * @param eventName
     * @param params
     * @return
     */
    private static String buildEventJson(String eventName, Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        // A null or empty name returns before anything is put, so no JSON and no log line.
        if (TextUtils.isEmpty(eventName)) {
            return null;
        }

        try {
            jsonObject.put("EventId", eventName);
            // Params is added only for a non-empty map; e.g. "open" with {"tab":"home"} gives
            // {"EventId":"open","Params":{"tab":"home"}}, while a null or empty map gives
            // {"EventId":"open"}.
            if (params != null && params.size() != 0) {
                JSONObject jsonParams = new JSONObject(params);
                jsonObject.put("Params", jsonParams);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;

        }
    }

}
