/*
 * Dialog that shows one pixel picture's image, loaded through GlideHelper from getFrImagePath into
 * iv_cover, with share, edit and delete buttons. Clicks on those buttons are passed to an
 * ActionListener together with that picture. The dialog does not dismiss itself on those actions,
 * and any other clicked id, such as the iv_close that BaseDialog binds, falls through to
 * BaseDialog.onClick. The Glide request is cleared when the window detaches.
 */
package com.cydelor.pixelart.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.pixelart.GlideHelper;
import com.cydelor.pixelart.bean.PixelBean;

import hk.pix.editer.R;

public class PixelActionDialog extends BaseDialog implements View.OnClickListener {
    private ImageView coverView;
    private ActionListener listener;
    private PixelBean pixel;

    protected PixelActionDialog() {
        super(null);
    }

    public PixelActionDialog(@NonNull Context context, PixelBean pixel, ActionListener listener) {
        super(context);
        this.pixel = pixel;
        this.listener = listener;
        // setContentView comes first because it also binds iv_close through BaseDialog, and every
        // findViewById below needs the inflated layout.
        setContentView(R.layout.dialog_pixel_action_layout);
        coverView = findViewById(R.id.iv_cover);
        GlideHelper.with(context).load(pixel.getFrImagePath()).into(coverView);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.iv_edit).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_share:
                // With a null listener these three buttons do nothing.
                if(null != listener){
                    listener.onShare(pixel);
                }
                break;
            case R.id.iv_edit:
                if(null != listener){
                    listener.onEdit(pixel);
                }
                break;
            case R.id.iv_delete:
                if(null != listener){
                    listener.onDelete(pixel);
                }
                break;
            default:
                // iv_close reaches this branch because BaseDialog registered this dialog as its
                // click listener; super dismisses for that id.
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlideHelper.with(getContext())
        .clear(coverView);
    }

    public static interface ActionListener{
        public void onShare(PixelBean pixelBean);
        public void onEdit(PixelBean pixelBean);
        public void onDelete(PixelBean pixelBean);
    }
}
