/*
 * Writes two debug lines per call under the tag RequestInterceptor: the method with the URL, then
 * the status code with the URL.
 */
package com.cydelor.net;

import com.cydelor.common.utils.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and the code of its reply.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Logger.log("RequestInterceptor", "{} {}", request.method(), request.url());
        // If proceed throws IOException, the second line is never logged and the exception passes
        // to the caller.
        Response response = chain.proceed(request);
        Logger.log("RequestInterceptor", "{} {}", response.code(), request.url());
        return response;
    }
}
