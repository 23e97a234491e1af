/*
 * Defines the content URIs for the pixel, my-pixel and feature-type tables under PixelProvider's
 * authority, plus the column projection for pixel rows. The two sub-interfaces inherit columns but
 * each hides the parent's uri with its own path, so callers read each table's uri from its own
 * interface.
 */
package com.cydelor.pixelart.contract;

import android.net.Uri;

import com.cydelor.pixelart.provider.PixelProvider;

public class PixelContract {
    public interface PixelDataContract {
        Uri uri = Uri.parse("content://" + PixelProvider.authority + "/pixel_data");
        String[] columns = new String[]{
                "dataId",
                "title",
                "localPath",
                "bgImagePath",
                "frImagePath",
                "drawDataPath",
                "resourcesUrl",
                "labels",
                "pixel_group_type"};
    }

    public interface MyPixelDataContract extends PixelDataContract {
        Uri uri = Uri.parse("content://" + PixelProvider.authority + "/my_pixel_data");
    }

    public interface FeatureTypePixelDataContract extends PixelDataContract {
        Uri uri = Uri.parse("content://" + PixelProvider.authority + "/feature_type_pixel_data");
    }
}
