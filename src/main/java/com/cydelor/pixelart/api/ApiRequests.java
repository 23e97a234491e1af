/*
 * Builds Retrofit calls for one of three list or detail endpoints, merging the caller's parameters
 * with a fixed set of common ones, and enqueues each call with the caller's callback.
 */
package com.cydelor.pixelart.api;

import com.cydelor.common.tools.ParamUtils;
import com.cydelor.net.ApiCallback;
import com.cydelor.net.ResponseData;
import com.cydelor.net.ApiServices;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * API请求
 */
public class ApiRequests {
    /**
     * Holds only the most recent call under one fixed key, so each sendRequest replaces the
     * previous entry.
     */
    private static final Map<String, Call> pendingCalls = new HashMap<>();

    // 公共参数
    public static void addCommonParams(Map<String, Object> params) {
        params.put("appId", "15");
        params.put("version", "0");
        params.put("language", ParamUtils.getLanguage());
    }



    /**
     * Copies param into a fresh map so the caller's map is never altered; type 0, 1 or 2 picks the
     * service, and any other value returns null.
     */
    private static Call<ResponseData> buildCall(Map<String, Object> param, int type) {
        Map<String, Object> params = new HashMap<>();
        if (!ParamUtils.isEmpty(param)) {
            params.putAll(param);
        }
        // Runs after the caller's entries are copied, so appId, version and language overwrite any
        // values the caller passed under those keys.
        addCommonParams(params);
        switch (type) {
            case 0:
                return ApiServices.getShopListService().fetchShopList(params);
            case 1:
                return ApiServices.getRecommendListService().fetchRecommendList(params);
            case 2:
                return ApiServices.getRecommendDetailsService().fetchRecommendDetails(params);
        }
        return null;

    }


    public static void sendRequest(Map<String, Object> params, ApiCallback callback, int type) {
        Call call = buildCall(params, type);
        pendingCalls.put("000", call);
        call.enqueue(callback);
    }

}
