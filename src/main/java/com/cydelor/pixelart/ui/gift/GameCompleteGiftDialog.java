/*
 * Result dialog for a game-completion reward. In mode 4 its claim button opens PixelGameActivity
 * on the rewarded picture, passed as the openGiftPixelBean extra. In other modes the base listener
 * simply dismisses it. It shares its layout with GameCompleteRewardDialog.
 */
package com.cydelor.pixelart.ui.gift;

import android.content.Intent;
import android.view.View;

import com.cydelor.pixelart.ui.PixelGameActivity;

import hk.pix.editer.R;

/**
 * 获得礼物后展示的dialog，礼物为图片时点击可打开该图片
 */
public class GameCompleteGiftDialog extends GiftDialog {
    public GameCompleteGiftDialog(GiftDialogBuilder builder) {
        super(builder);
    }

    @Override
    public void initViews() {
        super.initViews();
        if (4 == mode) {
            contentView.findViewById(R.id.layout_get_now).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no pixel bean, the activity is skipped but the dialog still closes.
                    if (null != pixelBean) {
                        Intent intent = new Intent(context, PixelGameActivity.class);
                        intent.putExtra("openGiftPixelBean", pixelBean);
                        context.startActivity(intent);
                    }
                    dismiss();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_game_complete_gift_dialog_layout;
    }


}
