package com.cydelor.pixelart.util;

import android.app.Activity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.z;
import com.cydelor.common.utils.Logger;

/**
 * Reads the app's config from LeanCloud; what it carries is stored through PrefsUtil, where
 * ConfigLoader finds it at the next start.
 */
public class AVQueryUtil {
    private static final String TAG = "AVQueryUtil";

    public static void checkRemoteConfig(Activity activity) {
        new AVQuery<AVObject>("Config").getFirstInBackground(new z<AVObject>() {
            @Override
            public void a(AVObject config, AVException e) {
                if (e != null) {
                    Logger.log(TAG, e);
                    return;
                }
                PrefsUtil.put(SpKeys.Keys.remoteCellSize, config.getInt("cellSize"));
            }
        });
    }
}
