package com.cydelor.pixelart.util;

/**
 * Keys of the settings kept through PrefsUtil.
 */
public class SpKeys {
    public static class Keys {
        public static final String userTips = "user_tips";
        public static final String userBomb = "user_bomb";
        public static final String magicKey = "user_magic";
        public static final String bombGuideFlag = "bomb_guide_shown";
        public static final String magicGuideKey = "magic_guide_shown";
        public static final String getTodayGift = "get_today_gift";
        public static final String hasShowGiftGuide = "has_show_gift_guide";
        /** A prefix: the day (yyyyMMdd) follows. */
        public static final String giftDayOpenPrefix = "gift_day_open_";
        /** A prefix: the day (yyyyMMdd) follows. */
        public static final String completeTodayFirst = "complete_today_first_";
        public static final String giftTodayType = "gift_today_type";
        public static final String giftDayFirstTotalOpen = "gift_day_first_total_open";
        public static final String completeCountGiftKey = "complete_count_gift";
        public static final String completeGiftType = "complete_gift_type";
        /** The cell size that the remote config gives, read by ConfigLoader at start. */
        public static final String remoteCellSize = "remote_cell_size";
    }
}
