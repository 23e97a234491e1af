/*
 * Full-screen guide shown once from FirstGiftDialog's close button. Touching outside and the back
 * key cannot cancel it on their own. The OK button just closes it, while tapping the gift area
 * closes it and sends a local action_show_gift_dialog broadcast.
 */
package com.cydelor.pixelart.ui.gift;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;

import com.cydelor.pixelart.view.BaseDialog;

import hk.pix.editer.R;

public class GiftGuideDialog extends BaseDialog {
    public GiftGuideDialog(@NonNull Context context) {
        super(context, R.style.full_screen_popup_dialog);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gift_guide_layout);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.fl_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent("action_show_gift_dialog");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }
}
