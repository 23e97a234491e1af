package com.cydelor.pixelart.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.cydelor.common.list.adapter.BaseRecyclerAdapter;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.helper.ShareManager;

import hk.pix.editer.R;

/**
 * Share-to-unlock: shares the app link for a result (request code 2); the host hands the result
 * back through {@link #onShareResult()}, which tells the listener and closes the dialog.
 */
public class ShareDialog extends BaseDialog {
    private Activity activity;
    private PixelBean pixel;
    private ShareListener listener;
    private int position;
    private BaseRecyclerAdapter adapter;

    public ShareDialog(@NonNull Activity activity, PixelBean pixel, ShareListener listener, int position, BaseRecyclerAdapter adapter) {
        super(activity);
        this.activity = activity;
        this.pixel = pixel;
        this.listener = listener;
        this.position = position;
        this.adapter = adapter;
        setContentView(R.layout.dialog_share_layout);
        findViewById(R.id.tv_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_share) {
            ShareManager.shareApp(activity);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Called by the host when the share activity returns. Only a dialog still showing tells its
     * listener, so the listener hears of one share once.
     */
    public void onShareResult() {
        if (isShowing()) {
            dismiss();
            listener.onShareComplete(pixel, adapter, position);
        }
    }

    public interface ShareListener {
        void onShareComplete(PixelBean pixelBean, BaseRecyclerAdapter adapter, int position);
    }
}
