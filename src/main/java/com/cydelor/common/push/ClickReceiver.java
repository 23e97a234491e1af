/*
 * Handles a tap on a push notification by logging its messageId and a push_click event to every
 * sender, then launching the PendingIntent that NotificationHelper put in the realIntent extra.
 */
package com.cydelor.common.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.utils.Logger;

public class ClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("info", "messageId:" + intent.getStringExtra("messageId"));
        EventCollector.logEvent(context, "push_click");
        PendingIntent realIntent = intent.getParcelableExtra("realIntent");
        // A missing realIntent still counts the click; a failed send, such as a cancelled
        // PendingIntent, is only printed.
        if (realIntent == null) {
            return;
        }
        try {
            realIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
