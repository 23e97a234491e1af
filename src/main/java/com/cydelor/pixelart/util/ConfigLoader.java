package com.cydelor.pixelart.util;

import android.content.Context;

import com.cydelor.common.utils.DimenUtils;

/**
 * Reads at start the settings that the remote config leaves through PrefsUtil.
 */
public class ConfigLoader {

    /**
     * The cell size that the remote config stored, else current.
     */
    public static float load(Context context, float current) {
        int stored = PrefsUtil.getInt(SpKeys.Keys.remoteCellSize, 0);
        return stored > 0 ? stored : current;
    }

    public static int dp2px(Context context, float dp) {
        return DimenUtils.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }
}
