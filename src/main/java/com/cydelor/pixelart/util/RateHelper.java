/*
 * Decides whether to show a rate prompt from counters stored through PrefsUtil. isSameAppVersion
 * also saves the current version name, so only the first check after a version change returns
 * false. On that first check shouldShowRateDialog resets the open count to 1 and the rated flag to
 * false, and returns false.
 */
package com.cydelor.pixelart.util;

import android.content.Context;

/**
 * 描述:
 */

public class RateHelper {
    /**
     * 记录当前应用版本号
     */
    private static final String APP_VERSION_NAME = "app_version_name";

    /**
     * 当前这个版本用户打开的次数
     */
    private static final String USER_OPEN_COUNT_PER_VERSION = "user_open_count_per_version";

    /**
     * 这个值等于 true，用户已经评过这个app
     */
    private static final String USER_RATE_ALREADY = "user_rate_already";

    public static boolean shouldShowRateDialog(Context context){
        // 记录下用户当前的app 版本
        if(!isSameAppVersion(context)){
            PrefsUtil.put(USER_OPEN_COUNT_PER_VERSION, 1);
            PrefsUtil.put(USER_RATE_ALREADY, false);
            return false;
        }

        // 如果对这个版本既不是评过的人，同时这个版本的打开次数不超过10次
        int userOpenAppCountVersion = PrefsUtil.getInt(USER_OPEN_COUNT_PER_VERSION, 0);
        // Each call for an unrated version increments the stored count while it is at most 10, and
        // returns true when the new count is 3 or 10. Example: after a version reset the count is
        // 1, the next call makes 2, and the one after makes 3 and returns true. A stored 10
        // becomes 11, after which counting stops.
        if (!isAlreadyRated(context) && userOpenAppCountVersion <= 10) {

            userOpenAppCountVersion++;

            // User open app count per version record + 1
            PrefsUtil.put(USER_OPEN_COUNT_PER_VERSION, userOpenAppCountVersion);

            // 相同版本在第三次或者第十次进入的时候需要进行评论
            if (3 == userOpenAppCountVersion || 10 == userOpenAppCountVersion) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAlreadyRated(Context context){
        return PrefsUtil.getBoolean(USER_RATE_ALREADY, false);
    }

    public static boolean isSameAppVersion(Context context) {
        String currentVersionName = AppVersionUtil.getVersionName(context.getApplicationContext());
        String appVersionNameRecord = PrefsUtil.getString(APP_VERSION_NAME);
        // Any stored name different from the current one counts as a new version and is
        // overwritten, so the next call returns true.
        if (!currentVersionName.equals(appVersionNameRecord)) {
            PrefsUtil.put(APP_VERSION_NAME, currentVersionName);
            return false;
        }
        return true;
    }
}
