package com.cydelor.pixelart.ui.gift;

import com.cydelor.common.utils.DateUtils;
import com.cydelor.pixelart.executor.AppExecutors;
import com.cydelor.pixelart.contract.PixelDataManager;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.ui.home.MainActivity;
import com.cydelor.pixelart.util.PrefsUtil;
import com.cydelor.pixelart.util.SpKeys;

public class GiftScheduler {

    public static PixelBean giftBean;

//------------- 每日首次获取礼物 -------------------------------------------------------------------

    /**
     * 尝试领取每日首次领取礼物
     * @return true-第一次领取礼物, false-非第一次
     */
    public static boolean tryClaimDailyGift() {
        // Day number in yyyyMMdd form, used as a key suffix so each day has its own flag.
        long today = Long.parseLong(DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd"));

        if (PrefsUtil.getBoolean(SpKeys.Keys.giftDayOpenPrefix + today, false)) {
            return false;
        }

        // The day is marked before the counter moves, so a second call on the same day returns
        // false without advancing. getTodayGift is then cleared so FirstGiftDialog can add one
        // prop today.
        PrefsUtil.put(SpKeys.Keys.giftDayOpenPrefix + today, true);
        incrementGiftCounter();
        refreshGiftType();
        PrefsUtil.put(SpKeys.Keys.getTodayGift, false);
        return true;
    }

    /**
     * @return 当天首次调用返回true, 并清除前一天的记录
     */
    public static boolean consumePendingGift() {
        long today = Long.parseLong(DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd"));

        // A missing key counts as true, so the first call of each day returns true and writes
        // false. Removing yesterday's key drops the earlier flag.
        if (PrefsUtil.getBoolean(SpKeys.Keys.completeTodayFirst + today, true)) {
            PrefsUtil.put(SpKeys.Keys.completeTodayFirst + today, false);
            PrefsUtil.remove(SpKeys.Keys.completeTodayFirst + DateUtils.formatDate(System.currentTimeMillis() - 24 * 60 * 60 * 1000L, "yyyyMMdd"));
            return true;
        }

        return false;
    }

    public static int getGiftType() {
        // Defaults to 1, tips, before any claim has stored a type.
        return PrefsUtil.getInt(SpKeys.Keys.giftTodayType, 1);
    }

    public static void refreshGiftType() {
        int type = computeGiftType();
        if (type != 4) {
            PrefsUtil.put(SpKeys.Keys.giftTodayType, type);
        } else {
            // A picture reward is picked on the disk IO thread and its id is stored as the type.
            // Until that finishes, getGiftType still returns the previous value; with no VIP
            // picture stored none is picked and the previous value stays.
            new AppExecutors().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    giftBean = PixelDataManager.getInstance().getRandomPixelBean();
                    if (giftBean != null) {
                        PrefsUtil.put(SpKeys.Keys.giftTodayType, giftBean.getId());
                    }
                }
            });
        }
    }

    public static void incrementGiftCounter() {
        PrefsUtil.put(SpKeys.Keys.giftDayFirstTotalOpen, getGiftCounter() + 1);
    }

    public static int getGiftCounter() {
        return PrefsUtil.getInt(SpKeys.Keys.giftDayFirstTotalOpen, 0);
    }

    /**
     * 计数对7取余：1、4提示，2、5炸弹，3、6魔棒，0图片
     * @return type : 1 提示, 2 炸弹, 3 魔棒, 4 图片, 其他 -1
     */
    public static int computeGiftType() {
        // Counter 1 gives tips, 2 bomb, 3 magic wand and 7 a picture. The first claim ever
        // increments to 1 before this runs, so it gives tips. A non-negative counter always lands
        // on 0 to 6, so -1 only follows a negative counter.
        switch (getGiftCounter() % 7) {
            case 0:
                return 4;
            case 1:
            case 4:
                return 1;
            case 2:
            case 5:
                return 2;
            case 3:
            case 6:
                return 3;
            default:
                return -1;
        }
    }

//------------- 游戏通关礼物获取 --------------------------------------------------------------------

    public static void advanceGameReward() {
        PrefsUtil.put(SpKeys.Keys.completeCountGiftKey, getGameRewardCount() + 1);
        refreshGameReward();
    }

    public static int getGameRewardCount() {
        return PrefsUtil.getInt(SpKeys.Keys.completeCountGiftKey, 0);
    }

    public static int computeGameRewardType() {
        int remainder = getGameRewardCount() % 7;
        // 当前固定返回4（图片）
        switch (0) {
            case 0:
                return 4;
            case 1:
            case 4:
                return 1;
            case 2:
            case 5:
                return 2;
            case 3:
            case 6:
                return 3;
            default:
                return -1;
        }
    }

    public static void refreshGameReward() {
        int type = computeGameRewardType();
        if (type != 4) {
            PrefsUtil.put(SpKeys.Keys.completeGiftType, type);
        } else {
            new AppExecutors().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    // Picked off the main thread. GameCompleteRewardDialog reads selectedPixel on
                    // click and skips the picture while it is still null; with no VIP picture
                    // stored it stays null and the stored type stays.
                    MainActivity.selectedPixel = PixelDataManager.getInstance().getRandomPixelBean();
                    if (MainActivity.selectedPixel != null) {
                        PrefsUtil.put(SpKeys.Keys.completeGiftType, MainActivity.selectedPixel.getId());
                    }
                }
            });
        }
    }

    public static int getGameRewardType() {
        // Defaults to 1, tips, when nothing has been stored.
        return PrefsUtil.getInt(SpKeys.Keys.completeGiftType, 1);
    }
}
