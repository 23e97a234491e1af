/*
 * Facade over a key/value backend, chosen per instance. Type 1 keeps data in a JSON file under the
 * app's files folder, and any other type uses SharedPreferences. Each factory call builds a new
 * Storage with its own backend object.
 */
package com.cydelor.common.storage;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.storage.backend.FileStore;
import com.cydelor.common.storage.backend.SharedPreferencesStore;
import com.cydelor.common.storage.backend.Store;

import java.io.File;
import java.io.Serializable;

/**
 * storage proxy<br>
 * support:
 * <ol>
 * <li>{@link SharedPreferencesStore preferences}</li>
 * <li>{@link FileStore file}</li>
 * </ol>
 * 
 * 
 */
public class Storage {
    private static String defaultName = "";

    /**
     * While defaultName is empty, the preferences file "share_preference_ufoto" is used.
     */
    public static Storage getDefault(Context context) {
        if (TextUtils.isEmpty(defaultName)) {
            return get(context, "share_preference_ufoto");
        } else {
            return get(context, defaultName);
        }
    }

    /**
     * Always type 0, so this always uses SharedPreferences.
     */
    public static Storage get(Context context, String name) {
        return create(context, name, 0);
    }

    public static Storage create(Context context, String name, int type) {
        return new Storage(context, name, type);
    }

    private Store store;

    private Storage(Context context, String name, int type) {
        // type 1 stores in a file, anything else in SharedPreferences
        if (1 == type) {
            store = FileStore.create(context, getStorageFile(context, name));
        } else {
            store = new SharedPreferencesStore(context, name);
        }
    }

    private File getStorageFile(Context context, String name) {
        // Example: package a.b and name cfg give the path data/data/a.b/files/cfg.
        return new File("data/data/" + context.getPackageName() + "/files/", name);
    }

    public boolean put(String key, Serializable obj) {
        // Returns the backend's result, which is false when serializing or writing fails.
        return store.put(key, obj);
    }

}
