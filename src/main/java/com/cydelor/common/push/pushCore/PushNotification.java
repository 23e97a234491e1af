/*
 * Turns one Firebase RemoteMessage into a shown Android notification. The constructor calls
 * showNotification at once. showNotification picks the title and text, asks the registered
 * IntentProviders in order for a click target, and falls back to buildIntent when none gives one.
 * It wraps that target in a broadcast PendingIntent, builds the notification with PushConfig's
 * icons, and posts it under a fixed id. Any exception along the way is printed, and then no
 * notification and no push_display event follow.
 */
package com.cydelor.common.push.pushCore;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.push.NotificationHelper;

import java.util.List;

public class PushNotification extends NotificationHelper {

    private RemoteMessage message;

    public PushNotification(Context context, RemoteMessage message) {
        // The context used throughout this class is the field inherited from NotificationHelper.
        super(context, null, null);
        this.message = message;
        try {
            showNotification();
        } catch (Exception e) {
            // 接收到通知后，处理通知建立过程中可能发生的异常
            e.printStackTrace();
        }
    }

    /**
     * 根据内容跳转到指定Acitvity
     *
     * @param title    内容标题，用于跳转到相应视频使用
     */
    private Intent buildIntent(String title) {

        // 确定点击操作类型，无动作(0)作为默认值
        int actionType = 0;
        try {
            // A missing or non-numeric actiontype throws NumberFormatException (parseInt(null)
            // does too), so actionType stays 0 and the default branch runs.
            actionType = Integer.parseInt(message.getData().get("actiontype"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        String weburl = message.getData().get("weburl");
        String appActivity = message.getData().get("appactivity");
        String activityData = message.getData().get("appactivitydata");
        Intent intent = null;

        // Cases 2 and 3 break only when their field is non-empty; otherwise control falls through.
        // Example: actiontype 2 with no weburl tries appactivity, and if that is empty as well,
        // PushConfig.defaultActivity opens.
        switch (actionType) {
            case 2: // 打开网页
                if (!TextUtils.isEmpty(weburl)) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weburl));
                    break;
                }
            case 3: // 跳转Activity
                if (!TextUtils.isEmpty(appActivity)) {
                    intent = new Intent();
                    intent.putExtra("activity_data", activityData);
                    intent.putExtra("video_title", title);
                    // appActivity must be a fully qualified class name in this app's package,
                    // because setClassName pairs it with the context's package.
                    intent.setClassName(context, appActivity);
                    break;
                }
            default:
                intent = new Intent();
                intent.setClassName(context, PushConfig.defaultActivity);
                break;
        }
        return intent;
    }

    @Override
    public void showNotification() {
        String iconUri = message.getData().get("iconuri");
        String imageUri = message.getData().get("imageuri");
        // A data-only message has no notification part: its data's title and description stand in.
        RemoteMessage.Notification notification = message.getNotification();
        String tickerText = notification == null ? null : notification.getTitle();
        if (tickerText == null || "".equals(tickerText)) {
            tickerText = message.getData().get("title");
        }

        String contentText = notification == null ? null : notification.getBody();
        if (contentText == null || "".equals(contentText)) {
            contentText = message.getData().get("description");
        }

        // These defaults apply when parsing fails. Both values share one try, so a bad notifytype
        // also skips viewtype, leaving it at 1.
        int notifyType = NotificationCompat.DEFAULT_ALL;
        int viewType = 1;
        try {
            notifyType = Integer.parseInt(message.getData().get("notifytype"));
            viewType = Integer.parseInt(message.getData().get("viewtype"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // 解析Intent
        Intent realIntent = null;
        // Providers are asked in registration order, and the first non-null Intent wins, so later
        // providers are not called. With no providers, or when all return null, buildIntent
        // decides.
        List<IntentProvider> handlers = PushRegistry.getInstance().getHandlers();
        if (handlers != null && !handlers.isEmpty()) {
            for (IntentProvider handler : handlers) {
                Intent resolved = handler.resolveIntent(this.context, message);
                if (resolved != null) {
                    realIntent = resolved;
                    break;
                }
            }
        }
        if (realIntent == null) {
            // The chosen title is passed on so that an activity target receives it as video_title.
            realIntent = buildIntent(tickerText);
        }

        // The click is delivered as a broadcast with action "<package>click.action", and the
        // target rides along as the "realIntent" extra, a PendingIntent that ClickReceiver sends.
        // The package keeps the broadcast explicit, so the manifest's ClickReceiver gets it.
        Intent intent = new Intent();
        // Example: package a.b gives the action "a.bclick.action", with no separating dot.
        intent.setAction(PushConfig.getPackageName() + "click.action");
        intent.setPackage(context.getPackageName());
        // SINGLE_TOP with CLEAR_TOP reuses an open instance of the target instead of stacking a
        // new one. NEW_TASK is needed because the activity is started from outside an activity.
        realIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request codes are fixed and FLAG_UPDATE_CURRENT is set, so each push overwrites the
        // extras of the earlier PendingIntents. Together with the fixed notify id, this means one
        // push notification exists at a time and it carries the latest target.
        intent.putExtra("realIntent", PendingIntent.getActivity(context, 22137, realIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        PendingIntent contentFinalIntent = PendingIntent.getBroadcast(context, 22136, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = null;
        // Android O and later require a channel. It uses the package name as both id and name and
        // is registered on every call; re-registering an existing id does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName(), context.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
            mBuilder = new NotificationCompat.Builder(context, notificationChannel.getId());
        } else {
            // Before O the channel id is ignored, so null is passed.
            mBuilder = new NotificationCompat.Builder(context, null);
        }

        mBuilder.setSmallIcon(PushConfig.smallIconRes);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), PushConfig.largeIconRes));
        mBuilder.setTicker(tickerText);
        mBuilder.setContentTitle(tickerText);
        mBuilder.setContentText(contentText);
        mBuilder.setAutoCancel(true);
        // The green light blinks 300 ms on and 300 ms off; on O and later the channel's light
        // settings apply instead.
        mBuilder.setLights(Color.parseColor("#FF00FF00"), 300, 300);
        // notifyType is a bit mask of NotificationCompat.DEFAULT_* flags; the fallback DEFAULT_ALL
        // turns on sound, vibration and lights.
        mBuilder.setDefaults(notifyType);
        mBuilder.setWhen(System.currentTimeMillis());
        if (contentFinalIntent != null) {
            mBuilder.setContentIntent(contentFinalIntent);
        }

        // viewtype 2 passes the title and text to the inherited buildBigNotification, and 3 passes
        // them as empty strings. Any other value, including the default 1, keeps the plain layout.
        switch (viewType) {
            case 2:
                buildBigNotification(mBuilder, iconUri, tickerText, contentText, imageUri);
                break;
            case 3:
                buildBigNotification(mBuilder, iconUri, "", "", imageUri);
                break;
        }

        // The id is fixed, so each push replaces the previous notification instead of adding
        // another.
        notificationManager.notify(22168, mBuilder.build());

        // 每次该函数执行一次，上报一次通知展示事件
        EventCollector.logEvent(context, "push_display");
    }
}
