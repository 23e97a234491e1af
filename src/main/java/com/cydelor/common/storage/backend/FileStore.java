/*
 * Key/value store that keeps every entry in a single JSON object in a file. The object is loaded
 * once at construction and then held in memory. Each put serializes the value with Java
 * serialization, prefixes a marker byte, Base64-encodes the result and stores it as a string. The
 * whole file is then rewritten. A null or empty value is stored as an empty string.
 */
package com.cydelor.common.storage.backend;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FileStore implements Store {

    private File file;
    /**
     * In-memory copy of the whole file; each put changes it first and then rewrites the file from
     * it.
     */
    private JSONObject json;

    private FileStore(Context context, File file) {
        if (null == file) {
            new RuntimeException("file is null!");
        }
        this.file = file;
        // If the parent folder is missing, the file cannot exist yet, so the store starts empty
        // without reading.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
            json = new JSONObject();
        } else {
            if (file.exists() && file.isDirectory()) {
                // A directory at the path cannot serve as the store, so construction fails.
                throw new RuntimeException("无法创建文件!已存在同名的文件夹!");
            } else {
                json = readJson();
            }
        }
    }

    public static FileStore create(Context context, File file) {
        return new FileStore(context, file);
    }

    /**
     * Reads the file in 4096-byte chunks and parses it as UTF-8 JSON. A missing file, a read error
     * or invalid JSON all yield an empty object, and the next put then overwrites the old content.
     */
    private JSONObject readJson() {
        JSONObject json = null;
        if (file.exists()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            FileInputStream fi = null;
            try {
                fi = new FileInputStream(file);
                while ((len = fi.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                json = new JSONObject(new String(baos.toByteArray(), "UTF-8"));
            } catch (Exception e) {
            } finally {
                if (null != fi) {
                    try {
                        fi.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        if (null == json) {
            json = new JSONObject();
        }
        return json;
    }

    /**
     * Rewrites the whole file with the complete JSON each time. A write error reaches put, which
     * returns false.
     */
    private void writeJson(JSONObject json) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(json.toString().getBytes("UTF-8"));
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void putString(String key, String value) throws JSONException, IOException {
        // Locks on this instance's File, so the map update and file rewrite of concurrent puts on
        // this instance do not interleave.
        synchronized (file) {
            json.put(key, value);
            writeJson(json);
        }
    }

    private boolean putBytes(int magic, String key, final byte[] bytes) {
        // Null or empty bytes are stored as "" with no marker byte.
        if (null == bytes || bytes.length == 0) {
            try {
                putString(key, "");
                return true;
            } catch (JSONException | IOException e) {
                return false;
            }
        }

        try {
            // Layout: one byte holding magic, then the serialized bytes. Example: 5 serialized
            // bytes become 6, which encode to 8 Base64 characters.
            byte[] newBytes = new byte[bytes.length + 1];
            newBytes[0] = (byte) magic;
            System.arraycopy(bytes, 0, newBytes, 1, bytes.length);

            putString(key, encodeBase64(newBytes));
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private String encodeBase64(byte[] bytes) {
        if (null != bytes) {
            // NO_WRAP keeps the encoded value on one line, without line breaks.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
        return null;
    }

    @Override
    public boolean put(String key, Serializable value) {
        if (null == value) {
            // A null value ends up stored as "" under the key.
            return putBytes(8, key, null);
        }

        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            // A value whose object graph holds a non-serializable object throws
            // NotSerializableException, which is an IOException, so put returns false.
            oos.writeObject(value);
            oos.flush();
            // Flushing first ensures the buffered serialized bytes are all in baos; the finally
            // block still closes both streams after this return.
            return putBytes(8, key, baos.toByteArray());
        } catch (IOException e) {
            return false;
        } finally {
            if (null != oos) {
                try {
                    oos.close();
                } catch (IOException e) {
                }
            }
            if (null != baos) {
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
