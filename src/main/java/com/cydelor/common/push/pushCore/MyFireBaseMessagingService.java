/*
 * Handles incoming Firebase Cloud Messaging messages. While the static isDiscarded flag is set, a
 * message only records a push_discarded event and is dropped. Otherwise it logs the notification
 * part, if present, and the known data keys. It then posts the creation of a PushNotification to
 * its Handler, and that constructor builds and shows the notification.
 */
package com.cydelor.common.push.pushCore;

import android.os.Handler;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.utils.Logger;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    private final String tag = "MyFireBaseMessagingService";
    /**
     * Static, so its value is shared by every instance of the service.
     */
    private static boolean isDiscarded;
    /**
     * Bound to the looper of the thread that constructs the service, which is where the posted
     * PushNotification is built.
     */
    private Handler handler = new Handler();

    /**
     * Called when message is received.
     *
     * @param message Object representing the message received from Firebase
     *                Cloud Messaging.
     */
    @Override
    public void onMessageReceived(final RemoteMessage message) {
        if (isDiscarded) {
            EventCollector.logEvent(getApplicationContext(), "push_discarded");
            return;
        }
        // A data-only message has no notification part.
        if (message.getNotification() != null) {
            Logger.d(tag, "getNotification().getBody(): " + message.getNotification().getBody());
            Logger.d(tag, "getNotification().getTitle(): " + message.getNotification().getTitle());
        }
        // A missing key logs as "null". These are the data keys PushNotification reads, except
        // appactivitydata.
        Logger.d(tag, "getData() actiontype: " + message.getData().get("actiontype"));
        Logger.d(tag, "getData() notifytype: " + message.getData().get("notifytype"));
        Logger.d(tag, "getData() viewtype: " + message.getData().get("viewtype"));
        Logger.d(tag, "getData() weburl: " + message.getData().get("weburl"));
        Logger.d(tag, "getData() iconuri: " + message.getData().get("iconuri"));
        Logger.d(tag, "getData() imageuri: " + message.getData().get("imageuri"));
        Logger.d(tag, "getData() appactivity: " + message.getData().get("appactivity"));
        Logger.d(tag, "getData() title: " + message.getData().get("title"));
        Logger.d(tag, "getData() description: " + message.getData().get("description"));

        //在主线程上执行通知的发送
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The instance is not kept, because its constructor does all the work.
                new PushNotification(getApplicationContext(), message);
            }
        });
    }
}
