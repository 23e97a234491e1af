package com.cydelor.pixelart.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProviderUtils {

    /**
     * A content Uri that another app may read, through the FileProvider that the manifest declares
     * for the folders in res/xml/file_paths.xml.
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
