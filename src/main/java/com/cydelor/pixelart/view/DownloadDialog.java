package com.cydelor.pixelart.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.pixelart.bean.PixelBean;

import hk.pix.editer.R;

/**
 * Preview of a picture's saved work (its background and painted images) that offers to continue
 * it or, outside home, to delete it.
 */
public class DownloadDialog extends BaseDialog {
    private PixelDetailListener listener;
    private PixelBean pixel;

    public DownloadDialog(@NonNull Context context, PixelDetailListener listener, boolean fromHome, PixelBean pixel) {
        super(context);
        this.listener = listener;
        this.pixel = pixel;
        setContentView(R.layout.dialog_download_layout);
        ((ImageView) findViewById(R.id.iv_bg)).setImageBitmap(BitmapFactory.decodeFile(pixel.getBgImagePath()));
        ((ImageView) findViewById(R.id.iv_fg)).setImageBitmap(BitmapFactory.decodeFile(pixel.getFrImagePath()));
        findViewById(R.id.tv_continue).setOnClickListener(this);
        View deleteView = findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(this);
        // Only my works (fromHome false) handles the delete request.
        deleteView.setVisibility(fromHome ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_continue:
                dismiss();
                listener.onOpenGame(pixel);
                break;
            case R.id.tv_delete:
                // The listener closes the dialog once the delete is confirmed.
                listener.onDeleteRequested(pixel, this);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    public interface PixelDetailListener {
        void onOpenGame(PixelBean pixelBean);

        void onDeleteRequested(PixelBean pixelBean, Dialog dialog);
    }
}
