/*
 * SharedPreferences backend. put Java-serializes the value, reads the bytes as ISO-8859-1 text,
 * URL-encodes that text and saves it as a string preference through one reused editor. Any
 * serialization error returns false.
 */
package com.cydelor.common.storage.backend;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;

public class SharedPreferencesStore implements Store {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public SharedPreferencesStore(Context context, String name) {
        // One editor is kept and reused for all writes.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public boolean putString(String key, String value) {
        // apply writes to disk asynchronously, so true only means the value is in the in-memory
        // preferences.
        editor.putString(key, value).apply();
        return true;
    }

    @Override
    public boolean put(String key, Serializable value) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String encoded;
        try {
            ObjectOutputStream os = new ObjectOutputStream(bos);
            os.writeObject(value);
            // ISO-8859-1 maps each byte to exactly one char, and URL encoding then turns the text
            // into plain ASCII for storage.
            String objStr = bos.toString("ISO-8859-1");
            encoded = URLEncoder.encode(objStr, "UTF-8");
            os.close();
            bos.close();
        } catch (Exception e) {
            return false;
        }
        return putString(key, encoded);
    }

}
