/*
 * Lets Retrofit write request bodies as JSON through Gson and hands back every response body as
 * raw bytes. requestBodyConverter picks the Gson adapter for the parameter type, while
 * responseBodyConverter ignores the declared type and always answers with a ResponseData
 * converter, leaving JSON decoding to ApiCallback.
 */
package com.cydelor.net;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converter factory for Json body.
 */
public class GsonConverterFactory extends Converter.Factory {

    public static GsonConverterFactory create() {
        return new GsonConverterFactory(new Gson());
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type
            , Annotation[] parameterAnnotations
            , Annotation[] methodAnnotations
            , Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new RequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type
            , Annotation[] annotations
            , Retrofit retrofit) {
        return new ResponseDataConverter<>();
    }

    private final class RequestBodyConverter<T> implements Converter {
        private final MediaType mediaType;
        private final Charset charset;

        private final Gson gson;
        private final TypeAdapter<T> adapter;

        @Override
        public Object convert(Object value) throws IOException {
            // The raw Converter interface means the value is cast to T without a check before it
            // is written.
            return writeBody((T) value);
        }

        RequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            mediaType = MediaType.parse("application/json; charset=UTF-8");
            charset = Charset.forName("UTF-8");
            this.gson = gson;
            this.adapter = adapter;
        }

        /**
         * Writes the value as UTF-8 JSON into an in-memory buffer and wraps those bytes with the
         * application/json media type; a String value, for example, becomes a quoted JSON string.
         */
        public RequestBody writeBody(T value) throws IOException {
            okio.Buffer buffer = new okio.Buffer();
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), charset);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing the JSON writer flushes the OutputStreamWriter into the buffer; reading the
            // bytes before that could miss the end of the JSON.
            jsonWriter.close();
            return RequestBody.create(mediaType, buffer.readByteString());
        }
    }

    private final class ResponseDataConverter<T> implements Converter {
        @Override
        public Object convert(Object value) throws IOException {
            return parseBody((ResponseBody) value);
        }

        public T parseBody(ResponseBody body) throws IOException {
            ResponseData responseData = new ResponseData();
            // bytes() reads the whole body into memory at once, so the full payload is held in
            // ResponseData.body.
            responseData.body = body.bytes();
            if (responseData.body == null) {
                throw new IOException("response.body = null");
            }

            // The unchecked cast relies on every service method declaring ResponseData as its
            // response type.
            return (T) responseData;
        }
    }
}
