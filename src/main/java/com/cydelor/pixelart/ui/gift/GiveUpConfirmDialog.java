/*
 * Confirmation dialog with continue and give-up buttons. Each button first dismisses the dialog
 * and then, if a listener was passed, calls onContinue or onGiveUp. With a null listener, the
 * buttons only close it.
 */
package com.cydelor.pixelart.ui.gift;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import hk.pix.editer.R;

public class GiveUpConfirmDialog extends Dialog {
    public GiveUpConfirmDialog(@NonNull Context context, GiveUpListener listener) {
        super(context, R.style.loading_dialog_half);
        setContentView(R.layout.dialog_confirm_give_up_gift_layout);
        findViewById(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onContinue();
                }
            }
        });
        findViewById(R.id.layout_give_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onGiveUp();
                }
            }
        });
    }

    /**
     * Receives the user's choice. The matching method runs on each tap of its button, after the
     * dismiss call.
     */
    public interface GiveUpListener {
        void onGiveUp();

        void onContinue();
    }
}
