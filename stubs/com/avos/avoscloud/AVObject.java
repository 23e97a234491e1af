package com.avos.avoscloud;

import org.json.JSONObject;

/**
 * Stand-in for LeanCloud's SDK (com.avos.avoscloud, not served): one stored object, its fields
 * as the stand-in server (AVQuery) holds them.
 */
public class AVObject {
    private final JSONObject fields;

    AVObject(JSONObject fields) {
        this.fields = fields;
    }

    /** The field's number, 0 when the object has none. */
    public int getInt(String key) {
        return fields.optInt(key);
    }
}
