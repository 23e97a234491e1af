/*
 * Registers an image file that already exists on disk in the MediaStore. It derives the title,
 * display name and MIME type from the path, adds the date, orientation, size and optional
 * location, and inserts the row into external images, returning its Uri or null.
 */
package com.cydelor.common.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.webkit.MimeTypeMap;

import com.cydelor.common.utils.Logger;

public class ImageStorage {

    public static Uri insertImage(String path, long time, int orientation, long size,
            Location loc, ContentResolver resolver) {
        // Example: "/sdcard/DCIM/IMG_1.jpg" gives nameStart 13 and dotIndex 18, so the name is
        // "IMG_1". When the last dot comes before the file name, the whole last path segment is
        // used as the name.
        int nameStart = path.lastIndexOf("/") + 1;
        int dotIndex = path.lastIndexOf(".");
        String name;
        if (nameStart < dotIndex) {
            name = path.substring(nameStart, dotIndex);
        } else {
            name = path.substring(nameStart);
        }
        String suffix = path.substring(path.lastIndexOf(".") + 1);
        // An extension MimeTypeMap does not know gives a null MIME type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        // A capacity of 9 covers the seven fixed columns plus latitude and longitude.
        ContentValues values = new ContentValues(9);
        values.put(ImageColumns.TITLE, name);
        values.put(ImageColumns.DISPLAY_NAME, name + "." + suffix);
        values.put(ImageColumns.DATE_TAKEN, time);
        values.put(ImageColumns.MIME_TYPE, mimeType);
        values.put(ImageColumns.ORIENTATION, orientation);
        values.put(ImageColumns.DATA, path);
        values.put(ImageColumns.SIZE, size);

        if (loc != null) {
            values.put(ImageColumns.LATITUDE, loc.getLatitude());
            values.put(ImageColumns.LONGITUDE, loc.getLongitude());
        }

        Uri insertUri = null;
        try {
            // Save the image
            insertUri = resolver.insert(Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed insert ends here both when an exception was printed and when insert returned
        // null, so the caller gets null for any failure.
        if (insertUri == null) {
            Logger.e("ImageStorage", "Failed to write MediaStore");
            return null;
        } else {
            return insertUri;
        }
    }

}
