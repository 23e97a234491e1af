/*
 * Daily first-gift dialog. Tapping the claim button grants the reward that GiftScheduler stored
 * for today, opens a follow-up GiftPropDialog (dialog type 2) showing it, and closes itself. Types
 * 1, 2 and 3 raise the stored tip, bomb or magic count; any other stored value is treated as a
 * picture and uses MainActivity.currentPixel. The getTodayGift flag is cleared by
 * GiftScheduler.tryClaimDailyGift and set after every claim, so counts rise at most once between
 * resets. Closing instead may show a one-time full-screen guide.
 */
package com.cydelor.pixelart.ui.gift;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.cydelor.pixelart.ui.home.MainActivity;
import com.cydelor.pixelart.util.AppConfig;
import com.cydelor.pixelart.util.PrefsUtil;
import com.cydelor.pixelart.util.SpKeys;

import hk.pix.editer.R;

/**
 * 第一次礼物获取dialog
 */
public class FirstGiftDialog extends GiftDialog {

    /**
     * Filled from GiftScheduler on each click, and read only inside that click handler.
     */
    private int giftType;

    public FirstGiftDialog(GiftDialogBuilder builder) {
        super(builder);
    }

    @Override
    public void initViews() {
        // The base inflates the layout and wires both buttons to dismiss; this override then
        // replaces the claim button's listener. It runs from the GiftDialog constructor, before
        // this class's own constructor body.
        super.initViews();
        contentView.findViewById(R.id.layout_get_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a picture id written later by GiftScheduler's disk IO
                // refresh is seen.
                giftType = GiftScheduler.getGiftType();
                switch (giftType) {
                    case 1:
                        // Only the counter increment is guarded by the daily flag; the follow-up
                        // dialog is shown either way. The AppConfig value is the starting count
                        // when none has been saved.
                        boolean tipsClaimedToday = PrefsUtil.getBoolean(SpKeys.Keys.getTodayGift, false);
                        if (!tipsClaimedToday) {
                            int userTips = PrefsUtil.getInt(SpKeys.Keys.userTips, AppConfig.maxColorCount);
                            userTips++;
                            PrefsUtil.put(SpKeys.Keys.userTips, userTips);
                        }
                        GiftDialog.GiftDialogBuilder builder = new GiftDialog.GiftDialogBuilder();
                        builder.setContext(context)
                                .setText(String.format(context.getString(R.string.str_you_got_a_git_stay_tuned_for_tomorrow_gift), context.getString(R.string.str_gift_tip)))
                                .setMode(1)
                                .setIconRes(R.drawable.icon_gift_tips)
                                .setDialogType(2);
                        // create() maps dialog type 2 to GiftPropDialog. setDialogType returns
                        // void, so it has to end the builder chain.
                        builder.create().show();
                        dismiss();
                        break;
                    case 2:
                        boolean bombClaimedToday = PrefsUtil.getBoolean(SpKeys.Keys.getTodayGift, false);
                        if (!bombClaimedToday) {
                            int userBomb = PrefsUtil.getInt(SpKeys.Keys.userBomb, AppConfig.gridSpacing);
                            userBomb++;
                            PrefsUtil.put(SpKeys.Keys.userBomb, userBomb);
                        }
                        GiftDialog.GiftDialogBuilder bombBuilder = new GiftDialog.GiftDialogBuilder();
                        bombBuilder.setContext(context)
                                .setText(String.format(context.getString(R.string.str_you_got_a_git_stay_tuned_for_tomorrow_gift), context.getString(R.string.str_gift_bomb)))
                                .setMode(2)
                                .setIconRes(R.drawable.icon_gift_bombs)
                                .setDialogType(2);
                        bombBuilder.create().show();
                        dismiss();
                        break;
                    case 3:
                        boolean magicClaimedToday = PrefsUtil.getBoolean(SpKeys.Keys.getTodayGift, false);
                        if (!magicClaimedToday) {
                            int userMagic = PrefsUtil.getInt(SpKeys.Keys.magicKey, AppConfig.defaultMagicCount);
                            userMagic++;
                            PrefsUtil.put(SpKeys.Keys.magicKey, userMagic);
                        }
                        GiftDialog.GiftDialogBuilder magicBuilder = new GiftDialog.GiftDialogBuilder();
                        magicBuilder.setContext(context)
                                .setText(String.format(context.getString(R.string.str_you_got_a_git_stay_tuned_for_tomorrow_gift), context.getString(R.string.str_gift_magic)))
                                .setMode(3)
                                .setIconRes(R.drawable.icon_gift_magic)
                                .setDialogType(2);
                        magicBuilder.create().show();
                        dismiss();
                        break;
                    // Reached for any value other than 1 to 3, including a picture id stored by
                    // GiftScheduler.refreshGiftType. Unlike the prop branches, it does not check
                    // the daily flag.
                    default:
                        // When currentPixel is null, nothing is shown, but the dialog still closes
                        // and the day is still marked as claimed.
                        if (null != MainActivity.currentPixel) {
                            GiftDialogBuilder pixelBuilder = new GiftDialogBuilder();
                            pixelBuilder.setContext(context)
                                    .setText(String.format(context.getString(R.string.str_you_got_a_git_stay_tuned_for_tomorrow_gift), context.getString(R.string.str_gift_pixel)))
                                    .setMode(4)
                                    .setIconRes(R.drawable.icon_gift_magic)
                                    .setPixelBean(MainActivity.currentPixel)
                                    .setDialogType(2);
                            pixelBuilder.create().show();
                            // Sends the pixel, with its labels cleared, to local broadcast
                            // receivers registered for action_refresh_pixel_single.
                            MainActivity.currentPixel.setLabels("");
                            Intent intent = new Intent("action_refresh_pixel_single");
                            intent.putExtra("extra_data", MainActivity.currentPixel);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                        dismiss();
                        break;
                }
                // Set after every branch, so later claims before tryClaimDailyGift clears it still
                // show a dialog without adding to any count.
                PrefsUtil.put(SpKeys.Keys.getTodayGift, true);
            }
        });
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The guide appears only once: the flag is written right after the guide is shown,
                // whether or not the user interacts with it.
                boolean hasShowGiftGuide = PrefsUtil.getBoolean(SpKeys.Keys.hasShowGiftGuide, false);
                if (!hasShowGiftGuide) {
                    Dialog giftGuideDialog = new GiftGuideDialog(context);
                    giftGuideDialog.show();
                    // The window size is applied after show(), using the full display size from
                    // MainActivity.windowManager.
                    Display defaultDisplay = MainActivity.windowManager.getDefaultDisplay();
                    WindowManager.LayoutParams p = giftGuideDialog.getWindow().getAttributes();
                    p.height = defaultDisplay.getHeight();
                    p.width = defaultDisplay.getWidth();
                    giftGuideDialog.getWindow().setAttributes(p);
                    PrefsUtil.put(SpKeys.Keys.hasShowGiftGuide, true);
                    // GiftGuideDialog is not cancelable, so the back key would not close it on its
                    // own. This listener dismisses it and returns false, leaving the event
                    // unmarked as handled.
                    giftGuideDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            if (i == KeyEvent.KEYCODE_BACK) {
                                dialogInterface.dismiss();
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_gift_first_dialog_layout;
    }
}
