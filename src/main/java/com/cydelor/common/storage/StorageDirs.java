/*
 * Resolves the camera folder once, at class load. One device model gets a fixed SD-card DCIM path
 * and every other device gets the public DCIM directory; cameraDirectory appends "/Camera".
 */
package com.cydelor.common.storage;

import android.os.Environment;

import com.cydelor.common.utils.DeviceInfo;

public class StorageDirs {
    private static final String dcimDirectory = "Lenovo_A398t+".equals(DeviceInfo.getModel()) ?
            "/storage/sdcard1/DCIM" :
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();

    public static final String cameraDirectory = dcimDirectory + "/Camera";
}
