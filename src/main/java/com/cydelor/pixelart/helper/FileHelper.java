/*
 * Generates timestamped save paths for images and videos in the camera directory, creating that
 * directory when it is absent, and copies files byte for byte. Both path methods share one lazily
 * created namer. The namer appends a counter when several names fall in the same second, so
 * repeated saves get distinct file names.
 */
package com.cydelor.pixelart.helper;

import com.cydelor.common.storage.StorageDirs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileHelper {
    /**
     * Shared by both path methods, so the same-second counter runs across image and video names
     * alike.
     */
    private static FileHelper.DateFileNamer formatter;

    public static String getImagePath(long timestamp) {
        if (formatter == null) {
            formatter = new FileHelper.DateFileNamer("yyyyMMdd_HHmmss");
        }

        File dir = new File(StorageDirs.cameraDirectory);
        if(dir.exists() == false){
            dir.mkdirs();
        }
        // The lock keeps the namer's formatter, last-timestamp and counter updates from
        // interleaving between threads.
        synchronized(formatter) {
            return StorageDirs.cameraDirectory + "/No.Color_" + formatter.formatName(timestamp) + ".jpg";
        }
    }

    public static String getVideoPath(long timestamp) {
        if (formatter == null) {
            formatter = new FileHelper.DateFileNamer("yyyyMMdd_HHmmss");
        }

        File dir = new File(StorageDirs.cameraDirectory);
        if(dir.exists() == false){
            dir.mkdirs();
        }
        synchronized(formatter) {
            return StorageDirs.cameraDirectory + "/No.Color_" + formatter.formatName(timestamp) + ".mp4";
        }
    }

    private static class DateFileNamer {
        private SimpleDateFormat dateFormat;

        private long lastTimestamp;
        private int sameSecondCount;

        public DateFileNamer(String pattern) {
            dateFormat = new SimpleDateFormat(pattern);
        }

        /**
         * Compares whole seconds with the timestamp that last started a new second. For example,
         * calls at 5000, 5400 and 5900 ms give the base name, then "_1" and "_2", and a call at
         * 6100 ms resets to the plain name.
         */
        public String formatName(long timestamp) {
            Date date = new Date(timestamp);
            String result = dateFormat.format(date);
            long lastSecond = lastTimestamp / 1000;
            long second = timestamp / 1000;
            if (second == lastSecond) {
                sameSecondCount++;
                result += "_" + sameSecondCount;
            } else {
                lastTimestamp = timestamp;
                sameSecondCount = 0;
            }
            return result;
        }
    }

    /**
     * Copies in 1024-byte chunks. An error is printed and thrown on to the caller, and the finally
     * block closes both streams.
     */
    public static void copyFile(String src, String dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
                if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
