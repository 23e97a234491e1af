/*
 * Game-completion reward offer, built with dialog type 3. In mode 5 it shows a good-job heading,
 * and its claim button reads the reward type from GiftScheduler.getGameRewardType. It then raises
 * the tip, bomb or magic count, or uses MainActivity.selectedPixel as a picture, and opens a
 * GameCompleteGiftDialog (dialog type 4) with the result before closing. There is no daily flag,
 * so each claim adds one.
 */
package com.cydelor.pixelart.ui.gift;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.cydelor.pixelart.ui.home.MainActivity;
import com.cydelor.pixelart.util.AppConfig;
import com.cydelor.pixelart.util.PrefsUtil;
import com.cydelor.pixelart.util.SpKeys;

import hk.pix.editer.R;

/**
 *  奖励礼物dialog，mode为5时点击领取
 */
public class GameCompleteRewardDialog extends GiftDialog {
    public GameCompleteRewardDialog(GiftDialogBuilder builder) {
        super(builder);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Mode 5 is not one of the icon modes, so the base shows iconRes and this swaps in the
        // good-job heading.
        if(mode==5){
            TextView congratulationView = contentView.findViewById(R.id.tv_congratulation);
            congratulationView.setText(R.string.str_good_job);
        }
        // Replaces the base listener in every mode. Outside mode 5 the claim button then does
        // nothing, and only the close button dismisses.
        contentView.findViewById(R.id.layout_get_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 5) {
                    // Cleared before granting, so any further tap on this instance skips the
                    // reward and cannot add a second one.
                    mode = 0;
                    // A stored picture id, or any other value outside 1 to 3, falls to the default
                    // branch; with nothing stored, the type is 1.
                    final int giftType = GiftScheduler.getGameRewardType();
                    switch (giftType) {
                        case 1:
                            // Raised with no daily check, unlike FirstGiftDialog. The AppConfig
                            // value is only the starting count before one is saved.
                            int userTips = PrefsUtil.getInt(SpKeys.Keys.userTips, AppConfig.maxColorCount);
                            userTips++;
                            PrefsUtil.put(SpKeys.Keys.userTips, userTips);
                            GiftDialog.GiftDialogBuilder builder = new GiftDialog.GiftDialogBuilder();
                            builder.setContext(context)
                                    .setText(context.getString(R.string.str_tip_1))
                                    .setMode(1)
                                    .setIconRes(R.drawable.icon_gift_tips)
                                    .setDialogType(4);
                            // Dialog type 4 falls to the default case in create(), which gives a
                            // GameCompleteGiftDialog.
                            builder.create().show();
                            dismiss();
                            break;
                        case 2:
                            int userBomb = PrefsUtil.getInt(SpKeys.Keys.userBomb, AppConfig.gridSpacing);
                            userBomb++;
                            PrefsUtil.put(SpKeys.Keys.userBomb, userBomb);
                            GiftDialog.GiftDialogBuilder bombBuilder = new GiftDialog.GiftDialogBuilder();
                            bombBuilder.setContext(context)
                                    .setText(context.getString(R.string.str_bomb_1))
                                    .setMode(2)
                                    .setIconRes(R.drawable.icon_gift_bombs)
                                    .setDialogType(4);
                            bombBuilder.create().show();
                            dismiss();
                            break;
                        case 3:
                            int userMagic = PrefsUtil.getInt(SpKeys.Keys.magicKey, AppConfig.defaultMagicCount);
                            userMagic++;
                            PrefsUtil.put(SpKeys.Keys.magicKey, userMagic);
                            GiftDialog.GiftDialogBuilder magicBuilder = new GiftDialog.GiftDialogBuilder();
                            magicBuilder.setContext(context)
                                    .setText(context.getString(R.string.str_magic_wand_1))
                                    .setMode(3)
                                    .setIconRes(R.drawable.icon_gift_magic)
                                    .setDialogType(4);
                            magicBuilder.create().show();
                            dismiss();
                            break;
                        default:
                            // selectedPixel is set on the disk IO thread by
                            // GiftScheduler.refreshGameReward. If that has not finished or found
                            // no picture, no result dialog appears, but this one still closes.
                            if (null != MainActivity.selectedPixel) {
                                GiftDialog.GiftDialogBuilder pixelBuilder = new GiftDialog.GiftDialogBuilder();
                                pixelBuilder.setContext(context)
                                        .setText(context.getString(R.string.str_pixel_art_picture_1))
                                        .setMode(4)
                                        .setIconRes(R.drawable.icon_gift_magic)
                                        .setPixelBean(MainActivity.selectedPixel)
                                        .setDialogType(4);
                                pixelBuilder.create().show();
                                // Sends the pixel, with its labels cleared, to local receivers of
                                // action_refresh_pixel_single.
                                MainActivity.selectedPixel.setLabels("");
                                Intent intent = new Intent("action_refresh_pixel_single");
                                intent.putExtra("extra_data", MainActivity.selectedPixel);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                            dismiss();
                            break;
                    }
                }
            }
        });
        contentView.findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_game_complete_gift_dialog_layout;
    }
}
