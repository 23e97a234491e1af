/*
 * Result dialog opened by FirstGiftDialog with dialog type 2. In mode 4 the claim button starts
 * PixelGameActivity with the picture as the openGiftPixelBean extra, then closes. Other modes keep
 * the base dismiss listener.
 */
package com.cydelor.pixelart.ui.gift;

import android.content.Intent;
import android.view.View;

import com.cydelor.pixelart.ui.PixelGameActivity;

import hk.pix.editer.R;

/**
 * 首次礼物领取后展示的dialog，礼物为图片时点击可打开该图片
 */
public class GiftPropDialog extends GiftDialog {
    public GiftPropDialog(GiftDialogBuilder builder) {
        super(builder);
    }

    @Override
    public void initViews() {
        super.initViews();
        if (4 == mode) {
            contentView.findViewById(R.id.layout_get_now).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null pixel bean skips the activity; the dialog closes either way.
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
        return R.layout.dialog_gift_prop_layout;
    }
}
