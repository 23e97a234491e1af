/*
 * Retrofit callback that reads its data type from the subclass's type argument and splits replies:
 * 2xx responses go to onSuccess, and others become an IOException passed to onFailure. Both hooks
 * are empty here.
 */
package com.cydelor.net;

import com.google.gson.internal.$Gson$Types;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class TypedCallback<T> implements Callback<ResponseData> {
    /**
     * Runs during construction, so a class that directly extends a raw subtype throws at once; for
     * new ApiCallback<List<String>>() {} the type is List<String>.
     */
    public Type type = resolveTypeArgument(this.getClass());

    static Type resolveTypeArgument(Class<?> clazz) {
        Type superClass = clazz.getGenericSuperclass();
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }

        ParameterizedType parameterized = (ParameterizedType) superClass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    @Override
    public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
        if (!response.isSuccessful()) {
            // A 404 reply, for example, reaches onFailure as an IOException with the message "code
            // = 404".
            onFailure(call, new IOException("code = " + response.code()));

            return;
        }

        onSuccess(response, response.body());
    }

    protected void onSuccess(Response<ResponseData> response, ResponseData responseData) {
    }

    @Override
    public void onFailure(Call<ResponseData> call, Throwable t) {
    }
}
