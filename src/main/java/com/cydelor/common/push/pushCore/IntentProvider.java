package com.cydelor.common.push.pushCore;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

/**
 * 开放给用户进行推送消息Intent处理的接口。
 *
 */

public interface IntentProvider {

    /**
     * 解析处理单元,若没有返回Intent则采用默认的处理方案
     *
     * @param context
     * @return 返回处理后的Intent，一旦返回至少处于满足条件的Intent，将跳出分发循环
     */
    Intent resolveIntent(Context context, RemoteMessage message);
}
