package com.avos.avoscloud;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Stand-in for LeanCloud's SDK (com.avos.avoscloud, not served) and its server: a query over the
 * objects of one class. The server is a local JSON data file, {"ClassName": [{field: value}, ...]},
 * named by the system property "avoscloud.data"; with none named, or none readable, a request
 * ends with an AVException.
 */
public class AVQuery<T extends AVObject> {
    private final String className;

    public AVQuery(String className) {
        this.className = className;
    }

    /** Fetches the class's first object in the background and hands it to the callback. */
    public void getFirstInBackground(final z<T> callback) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return getFirst();
                } catch (AVException e) {
                    return e;
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof AVException) {
                    callback.b(null, (AVException) result);
                } else {
                    callback.b((T) result, null);
                }
            }
        }.execute();
    }

    @SuppressWarnings("unchecked")
    private T getFirst() throws AVException {
        String path = System.getProperty("avoscloud.data");
        if (path == null) {
            throw new AVException("no server: avoscloud.data names no data file", null);
        }
        JSONObject first;
        try (InputStream in = new FileInputStream(new File(path))) {
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            JSONArray objects = new JSONObject(text).optJSONArray(className);
            first = objects == null || objects.length() == 0 ? null : objects.getJSONObject(0);
        } catch (Exception e) {
            throw new AVException("can't read " + path, e);
        }
        if (first == null) {
            throw new AVException("no object of class " + className, null);
        }
        return (T) new AVObject(first);
    }
}
