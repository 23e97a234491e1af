/*
 * Turns a JSON push payload into a posted notification and then logs a push_display event.
 * showNotification reads three optional objects: action picks what a tap opens, display picks the
 * text, images and layout model, and notify picks the defaults and sound. A tap fires a broadcast
 * carrying the messageId and, when a target was resolved, a PendingIntent for it, the two extras
 * ClickReceiver reads. The layout builders fill custom RemoteViews and load images with Glide into
 * NotificationTarget objects, which post again under the same notification id once a bitmap
 * arrives.
 */
package com.cydelor.common.push;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.push.pushCore.PushConfig;
import com.cydelor.common.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹出Notification通知
 *
 */
public class NotificationHelper {
    /**
     * Used for the intents, the RemoteViews package name, Glide and the notification manager.
     */
    protected Context context;
    /**
     * Raw JSON text, parsed anew on each showNotification call.
     */
    private String payload;
    private String messageId;

    /**
     * Nothing is parsed or posted until showNotification is called.
     */
    public NotificationHelper(Context context, String payload, String messageId) {
        this.context = context;
        this.payload = payload;
        this.messageId = messageId;
    }

    public void showNotification() {

        try {
            // A payload that is not a JSON object throws here, so nothing is posted and no
            // push_display event is logged.
            JSONObject jsonObject = new JSONObject(payload);

            // The action, display and notify objects are optional: a missing one reads as empty.
            JSONObject actionJSON = jsonObject.optJSONObject("action");
            if (actionJSON == null) actionJSON = new JSONObject();
            // optInt and optString give 0 and "" when a key is missing, and those defaults pick
            // the cases below.
            int type = actionJSON.optInt("type");
            String uri = actionJSON.optString("uri");

            JSONObject displayJSON = jsonObject.optJSONObject("display");
            if (displayJSON == null) displayJSON = new JSONObject();
            String icon = displayJSON.optString("icon");
            String title = displayJSON.optString("title");
            String desc = displayJSON.optString("description");
            String image = displayJSON.optString("image");
            // A missing model reads as 0, which takes the default simple layout.
            int model = displayJSON.optInt("model");

            //构建intent,用于点击通知或通知中按钮后的触发动作
            Intent realIntent = null;
            // Cases: type 1 always opens the default activity; any type with an empty uri does
            // too; type 2 with a uri opens it with ACTION_VIEW; type 3 treats the uri as an
            // activity class name in this app; any other type with a uri leaves realIntent null.
            if (1 == type) {
                realIntent = new Intent();
                realIntent.setClassName(context, PushConfig.defaultActivity);
            } else {
                if (!TextUtils.isEmpty(uri)) {
                    if (2 == type) {
                        realIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    } else if (3 == type) {
                        realIntent = new Intent();
                        realIntent.setClassName(context, uri);
                    }
                } else {
                    realIntent = new Intent();
                    realIntent.setClassName(context, PushConfig.defaultActivity);
                }

            }

            Intent intent = new Intent();
            // The action is PushConfig.getPackageName() joined directly to "click.action", with no
            // separator added; setPackage keeps the broadcast inside this app.
            intent.setAction(PushConfig.getPackageName() + "click.action");
            intent.setPackage(context.getPackageName());
            if (realIntent != null) {
                // NEW_TASK is needed to start an activity from a broadcast; CLEAR_TOP with
                // SINGLE_TOP reuses an instance already in the task instead of stacking a new one.
                realIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // The request code is fixed and FLAG_UPDATE_CURRENT is used, so a later push
                // overwrites this PendingIntent's extras rather than creating another.
                intent.putExtra("realIntent", PendingIntent.getActivity(context, 22137, realIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            // messageId goes in even when realIntent is null, so ClickReceiver can still log it.
            intent.putExtra("messageId", messageId);
            // A request code distinct from the activity one keeps the broadcast and activity
            // PendingIntents apart; FLAG_UPDATE_CURRENT again replaces extras from an earlier
            // push.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 22136, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            //设置通知图标
            builder.setSmallIcon(PushConfig.smallIconRes);
            //设置通知在status bar上显示的提示文字
            builder.setTicker(title);

            JSONObject notifyJSON = jsonObject.optJSONObject("notify");
            if (notifyJSON == null) notifyJSON = new JSONObject();
            // notify.type goes to setDefaults as the Notification defaults bitmask; missing gives
            // 0, meaning no default sound, vibration or lights, while 3 means DEFAULT_SOUND with
            // DEFAULT_VIBRATE.
            int flag = notifyJSON.optInt("type");
            builder.setAutoCancel(true);//自己维护通知的消失
            // The light blinks 300 ms on and 300 ms off.
            builder.setLights(Color.parseColor("#ff00ff00"), 300, 300);
            builder.setDefaults(flag);
            String music = notifyJSON.optString("music");
            // A non-empty music value is parsed as a sound Uri; otherwise any sound comes only
            // from the defaults.
            if (!TextUtils.isEmpty(music)) {
                builder.setSound(Uri.parse(music));
            }
            builder.setWhen(System.currentTimeMillis());

            if (pendingIntent != null) {
                builder.setContentIntent(pendingIntent);
            }

            // Models 1 and 2 show title and description, simple or big; 3 shows only the big
            // image; any other value falls back to the simple layout.
            switch (model) {
                case 1:
                    buildSimpleNotification(builder, icon, title, desc);
                    break;
                case 2:
                    buildBigNotification(builder, icon, title, desc, image);
                    break;
                case 3:
                    // Empty title and description make buildBigNotification hide the top text row,
                    // leaving only the image.
                    buildBigNotification(builder, icon, "", "", image);
                    break;
                default:
                    buildSimpleNotification(builder, icon, title, desc);
                    break;
            }

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The same id is used by every NotificationTarget here, so each push replaces the
            // previous notification and later image loads update this one.
            manager.notify(22168, builder.build());

            // Reached only after a successful post; a parse failure skips it.
            EventCollector.logEvent(context, "push_display");
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log("tp", "the push content parse fail!");
        }
    }

    /**
     * Fills the notify_normal layout, shows or hides the description, and sets the icon from a
     * remote URL or the local largeIconRes.
     */
    protected NotificationCompat.Builder buildSimpleNotification(NotificationCompat.Builder builder, String icon, String title, String description) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_normal);
        if (!TextUtils.isEmpty(title)) {
            //设置通知的标题和内容
            remoteViews.setTextViewText(R.id.tv_title, title);
            // Runs after the text is set so the title takes the primary text colour when the
            // builder supports it.
            applyPrimaryTextColor(builder, remoteViews, R.id.tv_title);
        }

        if (!TextUtils.isEmpty(description)) {
            remoteViews.setTextViewText(R.id.tv_desc, description);
        } else {
            // An empty description hides tv_desc entirely instead of leaving a blank line.
            remoteViews.setInt(R.id.tv_desc, "setVisibility", View.GONE);
        }
        // Both setters get the same views, so the collapsed layout is this custom one.
        builder.setContent(remoteViews);
        builder.setCustomContentView(remoteViews);
        //设置大图标
        NotificationTarget normalTarget = new NotificationTarget(context, R.id.iv_icon, remoteViews, builder.build(), 22168) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                Logger.d("MyFireBaseMessagingService", "onLoadFailed");
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                super.onResourceReady(resource, transition);
                Logger.d("MyFireBaseMessagingService", "onResourceReady");
            }
        };
        // A non-empty icon is loaded asynchronously by Glide; an empty one sets largeIconRes at
        // once, before the first post.
        if (!TextUtils.isEmpty(icon)) {
            Glide.with(context).asBitmap().load(icon).into(normalTarget);
        } else {
            remoteViews.setImageViewResource(R.id.iv_icon, PushConfig.largeIconRes);
        }
        return builder;
    }


    /**
     * 反射调用隐藏方法
     * @param builder
     * @param remoteViews
     * @param titleViewId
     */

    private void applyPrimaryTextColor(NotificationCompat.Builder builder, RemoteViews remoteViews, int titleViewId) {
        if (builder != null) {
            try {
                // getDeclaredMethod finds only a method declared on the builder's own runtime
                // class with exactly (RemoteViews, Integer) parameters; any failure is printed and
                // the title keeps the layout's colour.
                Method method = builder.getClass().getDeclaredMethod("setTextViewColorPrimary", RemoteViews.class, Integer.class);
                if (method != null)
                    method.invoke(builder, remoteViews, titleViewId);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected NotificationCompat.Builder buildBigNotification(NotificationCompat.Builder builder, final String icon, final String title, final String desc, final String image) {
        // One RemoteViews serves all three slots, so collapsed and expanded views show the same
        // layout.
        final RemoteViews bigRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_big);
        builder.setContent(bigRemoteViews);
        builder.setCustomContentView(bigRemoteViews);
        builder.setCustomBigContentView(bigRemoteViews);

        // Entered when at least one of title and description is non-empty.
        if (!(TextUtils.isEmpty(title) && TextUtils.isEmpty(desc))) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // Before Jelly Bean the simple layout replaces the big views and its result is
                // returned, so no big image is loaded.
                return buildSimpleNotification(builder, icon, title, desc);
            } else {
                //大图标
                NotificationTarget bigTarget = new NotificationTarget(context, R.id.iv_icon, bigRemoteViews, builder.build(), 22168) {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        Logger.d("MyFireBaseMessagingService", "onLoadFailed");
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        super.onResourceReady(resource, transition);
                        Logger.d("MyFireBaseMessagingService", "onResourceReady");
                    }
                };
                if (!TextUtils.isEmpty(icon)) {
                    Glide.with(context).asBitmap().load(icon).into(bigTarget);
                } else {
                    // With no icon, largeIconRes is still loaded through Glide, unlike the simple
                    // layout, which sets it directly.
                    Glide.with(context).asBitmap().load(PushConfig.largeIconRes).into(bigTarget);
                }

                if (!TextUtils.isEmpty(title)) {
                    //设置通知的标题和内容
                    bigRemoteViews.setTextViewText(R.id.tv_title, title);
                }
                if (!TextUtils.isEmpty(desc)) {
                    bigRemoteViews.setTextViewText(R.id.tv_desc, desc);
                } else {
                    bigRemoteViews.setInt(R.id.tv_desc, "setVisibility", View.GONE);
                }
            }
        } else {
            // With no text before Jelly Bean, the builder returns with empty big views and no
            // image is loaded.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                return builder;
            }
            // With no text, the whole top row is hidden so only the image area remains.
            bigRemoteViews.setInt(R.id.rl_top, "setVisibility", View.GONE);
        }

        if (!TextUtils.isEmpty(image)) {
            // As with the icon, this target posts a snapshot built now, under the same id, when
            // the image arrives.
            NotificationTarget imageTarget = new NotificationTarget(context, R.id.iv_img, bigRemoteViews, builder.build(), 22168) {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    Logger.d("MyFireBaseMessagingService", "onLoadFailed");
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    super.onResourceReady(resource, transition);
                    Logger.d("MyFireBaseMessagingService", "onResourceReady");
                    //设置显示大图
                    bigRemoteViews.setInt(R.id.iv_img, "setVisibility", View.VISIBLE);
                }
            };
            Glide.with(context).asBitmap().load(image).into(imageTarget);
        } else {
            // With no image, iv_img is hidden so the layout shows only the text rows.
            bigRemoteViews.setInt(R.id.iv_img, "setVisibility", View.GONE);
        }
        return builder;
    }
}
