/*
 * Keeps one shared OkHttp client, built on the first getClient call from the application context,
 * with a RequestInterceptor and 20-second connect and read timeouts. createClient itself returns a
 * new client on every call; ApiServices.createRetrofit uses the shared one.
 */
package com.cydelor.net;

import android.content.Context;
import android.support.annotation.Nullable;

import com.cydelor.common.context.AppContext;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

    @Nullable
    private static OkHttpClient client = null;

    public static OkHttpClient getClient() {
        if (client == null) {
            client = createClient(AppContext.getAppContext());
        }

        return client;
    }

    public static OkHttpClient createClient(Context context) {
        return new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }
}
