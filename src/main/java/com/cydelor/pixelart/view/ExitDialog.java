/*
 * A two-choice dialog in which each button closes the dialog and then hands the choice to the
 * listener the activity passed in.
 */
package com.cydelor.pixelart.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import hk.pix.editer.R;

/**
 * Asked on back when not subscribed: exit the app, or go to the subscribe screen.
 */
public class ExitDialog extends BaseDialog {
    private ExitDialogListener listener;

    public ExitDialog(@NonNull Activity activity, ExitDialogListener listener) {
        super(activity);
        this.listener = listener;
        setContentView(R.layout.dialog_exit_layout);
        findViewById(R.id.tv_exit).setOnClickListener(this);
        findViewById(R.id.tv_subscribe).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exit:
                // Dismissing first means the dialog is already closed by the time the listener
                // acts.
                dismiss();
                listener.onExit();
                break;
            case R.id.tv_subscribe:
                dismiss();
                listener.onSubscribe();
                break;
            // Clicks on any other view go to BaseDialog's handling.
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Implemented by the caller to act on the chosen button.
     */
    public interface ExitDialogListener {
        void onExit();

        void onSubscribe();
    }
}
