/*
 * Turns a fetched ResponseData into an ApiResult for subclasses. onSuccess parses the body as a
 * JSON envelope with a code "c", a message "m" and data "d", then routes to onResult or onError by
 * that code. Transport failures and non-2xx replies reach onError through the final onFailure.
 * Because onSuccess and onFailure are final, subclasses can override only the two empty hooks.
 */
package com.cydelor.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import com.cydelor.common.utils.Logger;
import com.cydelor.response.ApiResult;

public class ApiCallback<T> extends TypedCallback<T> {

    @Override
    protected final void onSuccess(Response<ResponseData> response, ResponseData responseData) {
        Logger.log("HttpApiCallback", "onSuccess:responseData = {}"
                , new String(responseData.body));
        ApiResult<T> result = new ApiResult<>();

        // A parse failure after "c" and "m" were read, such as a malformed "d", still hands
        // onError a result that carries that code and message.
        try {
            JSONObject json = new JSONObject(new String(responseData.body));

            // A missing "c" counts as 500, so the dispatch below sends such a body to onError.
            result.setCode(json.optInt("c", 500));
            result.setMessage(json.optString("m", ""));
            // "d" is decoded with the type taken from the subclass's type argument, and a missing
            // "d" gives null data. A "d" of another shape is an error, as a body that is not JSON.
            result.setData(new Gson().fromJson(json.optString("d", "")
                    , type));
        } catch (JSONException | JsonSyntaxException e) {
            e.printStackTrace();
            Logger.log("HttpApiCallback", e);
            onError(new Exception("code = "), response, result);
            return;
        }

        final int code = result.getCode();
        Logger.log("HttpApiCallback", "onSuccess:code = {}", code);
        if (code == 200) {
            onResult(response, result);
        } else if (code == 302) {
            onError(new Exception("code = " + code), response, result);
        } else if (code == 500) {
            onError(new Exception("code = " + code), response, result);
        } else {  // Other
            result.setCode(500);
            onError(new Exception("code = " + code), response, result);
        }
    }

    protected void onResult(Response<ResponseData> response, ApiResult<T> result) {
    }

    protected void onError(Throwable throwable, Response<ResponseData> response, ApiResult<T> result) {
    }

    @Override
    public final void onFailure(Call<ResponseData> call, Throwable t) {
        super.onFailure(call, t);
        // Cancelled calls stop here and never reach onError.
        if (call.isCanceled()) {
            Logger.log("HttpApiCallback", " isCanceled:{}", call.isCanceled());
            return;
        }
        ApiResult<T> result = new ApiResult<>();
        result.setCode(500);
        onError(t, null, result);
    }
}
