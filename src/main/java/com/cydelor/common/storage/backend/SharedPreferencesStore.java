package com.cydelor.common.storage.backend;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;

public class SharedPreferencesStore implements Store {

    private SharedPreferences prefers;
    private SharedPreferences.Editor editor;

    public SharedPreferencesStore(Context context, String name) {
        // Mode 0 is MODE_PRIVATE. One editor is kept and reused for all writes.
        prefers = context.getSharedPreferences(name, 0);
        editor = prefers.edit();
    }

    public boolean putString(String key, String value) {
        // apply() writes asynchronously, so true only means the edit was queued.
        editor.putString(key, value).apply();
        return true;
    }

    @Override
    public boolean put(String key, Serializable value) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String obStrBase64;
        try {
            ObjectOutputStream os = new ObjectOutputStream(bos);
            os.writeObject(value);
            // ISO-8859-1 maps each byte to exactly one char, so the serialized bytes survive.
            // URL-encoding then makes the string printable.
            String objStr = bos.toString("ISO-8859-1");
            obStrBase64 = URLEncoder.encode(objStr, "UTF-8");
            os.close();
            bos.close();
        } catch (Exception e) {
            return false;
        }
        return putString(key, obStrBase64);
    }

}
