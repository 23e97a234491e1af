/*
 * Dialog offering two ways to unlock one pixel picture, showing a greyscale preview of its local
 * file along with close, watch-video and subscribe options. The constructor stores the picture,
 * listener and fromHome flag before initViews inflates the layout, styles the two HTML texts and
 * starts the preview load. A subscribe click hands the picture to UnlockListener.onUnlock and
 * records a statistics event, while a watch-video click only records an event. fromHome picks
 * which event names are used. Detaching from the window clears the preview load and drops the
 * listener, and showMask replaces the preview with a mask view.
 */
package com.cydelor.pixelart.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydelor.common.eventcollector.UserActionStatistics;
import com.cydelor.pixelart.GlideHelper;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.util.ConfigLoader;
import com.cydelor.pixelart.util.ScreenUtils;

import hk.pix.editer.R;

import java.util.HashMap;

public class PixelUnlockDialog extends BaseDialog implements View.OnClickListener {
    private ImageView pixelImage;
    private TextView watchVideoText;
    private TextView subscribeText;
    private PixelBean pixel;
    private UnlockListener listener;
    private ImageView maskView;
    private Context context;
    private boolean fromHome;

    public PixelUnlockDialog(@NonNull Context context, PixelBean pixel, UnlockListener listener,boolean fromHome) {
        super(context);
        this.listener = listener;
        this.pixel = pixel;
        this.fromHome = fromHome;
        this.context = context;
        // The fields are assigned first because initViews and loadPreview read context and pixel.
        initViews();
    }

    private void initViews(){
        // Inflating first lets BaseDialog bind iv_close and lets every findViewById below resolve.
        setContentView(R.layout.layout_pixel_dialog_show);
        watchVideoText = findViewById(R.id.tv_watch_video);
        watchVideoText.setOnClickListener(this);
        subscribeText = findViewById(R.id.tv_subscribe);
        subscribeText.setOnClickListener(this);
        watchVideoText.setText(Html.fromHtml(context.getResources().getString(R.string.str_watch_a_video_to_unlock)));
        subscribeText.setText(Html.fromHtml(context.getResources().getString(R.string.str_subscribe_to_unlock_all_pictures)));
        // This is the same listener BaseDialog already registered; onClick here dismisses for
        // iv_close directly.
        findViewById(R.id.iv_close).setOnClickListener(this);
        maskView = findViewById(R.id.iv_mask);
        pixelImage = findViewById(R.id.img_pixel_desc);

        // When ScreenUtils reports a width of 480 or less, both option texts get equal 15dp side
        // margins. This only happens if their layout params are LinearLayout ones; otherwise the
        // layout's own margins stay.
        if (ScreenUtils.getScreenWidth(getContext()) <= 480) {
            ViewGroup.LayoutParams watchParams = watchVideoText.getLayoutParams();
            if (watchParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearWatchParams = (LinearLayout.LayoutParams) watchParams;
                linearWatchParams.leftMargin = ConfigLoader.dp2px(getContext(), 15f);
                linearWatchParams.rightMargin = linearWatchParams.leftMargin;
                watchVideoText.setLayoutParams(linearWatchParams);
            }

            ViewGroup.LayoutParams subParams = subscribeText.getLayoutParams();
            if (subParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearSubParams = (LinearLayout.LayoutParams) subParams;
                linearSubParams.leftMargin = ConfigLoader.dp2px(getContext(), 15f);
                linearSubParams.rightMargin = linearSubParams.leftMargin;
                subscribeText.setLayoutParams(linearSubParams);
            }
        }

        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns the preview greyscale. The filter stays on the ImageView, so any
        // drawable set on it later is greyed as well.
        cm.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        pixelImage.setColorFilter(filter);
        loadPreview();
    }

    private void loadPreview(){
        // Nothing is loaded when there is no picture or no local path, and the layout's own image
        // remains.
        if(null != pixel && pixel.getLocalPath() != null){
            // The file is loaded without animation and bypasses Glide's disk cache. The result is
            // cast to Drawable, and its transition is ignored.
            GlideHelper.with(getContext()).requestLoad(pixel.getLocalPath())
                    .withRequestOptions(RequestOptions.noAnimation())
                    .withDiskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            setPreviewDrawable((Drawable) resource, transition);
                        }
                        public void setPreviewDrawable(Drawable drawable, Transition<? super Drawable> transition) {
                            pixelImage.setImageDrawable(drawable);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh map is built for each click and carries the picture id as material_ID.
        HashMap<String,String> map = new HashMap<>();
        switch (v.getId()){
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_watch_video:
                // This option calls no listener and leaves the dialog open; without a picture it
                // does nothing at all.
                if(null != pixel){
                    map.put("material_ID",""+pixel.getId());
                    if (fromHome) {
                        UserActionStatistics.onEvent(getContext(),"home_video_material_dialog_free_click",map);
                    } else {
                        UserActionStatistics.onEvent(getContext(),"materialgroup_video_dialog_free_click",map);
                    }
                }
                break;
            case R.id.tv_subscribe:
                // The listener runs before the event is logged, and it runs even when pixel is
                // null, in which case it receives null. The dialog is not dismissed here.
                if(listener != null){
                    listener.onUnlock(pixel);
                }
                if(null != pixel){
                    map.put("material_ID",""+pixel.getId());
                    if (fromHome) {
                        UserActionStatistics.onEvent(getContext(),"home_video_material_dialog_VIP_click",map);
                    } else {
                        UserActionStatistics.onEvent(getContext(),"materialgroup_video_dialog_VIP_click",map);
                    }
                }
               break;
            default:
                // Other ids go to BaseDialog, which only acts on iv_close.
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(null != context){
            GlideHelper.with(context)
            .clear(pixelImage);
        }
        // After detaching, subscribe clicks no longer reach any listener.
        listener = null;
    }


    public static interface UnlockListener{
        public void onUnlock(PixelBean pixelBean);
    }

    public void showMask(){
        // The views are looked up in initViews, so this only works after construction. The heart
        // icons become GONE and free their space, while the preview becomes INVISIBLE and keeps
        // its space.
        maskView.setVisibility(View.VISIBLE);
        pixelImage.setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_heart_one).setVisibility(View.GONE);
        findViewById(R.id.iv_heart_two).setVisibility(View.GONE);
        findViewById(R.id.iv_heart_three).setVisibility(View.GONE);
    }
}
