/*
 * Base for the gift dialogs. GiftDialogBuilder collects the context, text, icon, mode, picture and
 * dialog type, and create() maps the type to one of four subclasses. Construction copies those
 * values and calls initViews, which inflates the subclass layout, fills the text and icon, and
 * wires both buttons to dismiss. Subclasses override initViews, call it first, and then replace
 * the claim button's listener. In mode 4 the icon is the picture, loaded through Glide and also
 * saved to disk.
 */
package com.cydelor.pixelart.ui.gift;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.cydelor.pixelart.GlideHelper;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.storage.CacheDirs;
import com.cydelor.pixelart.util.BitmapSaver;
import com.cydelor.pixelart.util.ScreenUtils;

import java.io.File;

import hk.pix.editer.R;

public abstract class GiftDialog extends Dialog {

    protected Context context;
    protected int dialogType;
    protected int iconRes;
    protected String text;
    protected int mode;//1:tips 2:bomb 3:magic 4:pixel
    protected View contentView;
    protected PixelBean pixelBean;
    /**
     * Filled lazily by getCachePath.
     */
    private String cachePath;

    public GiftDialog(GiftDialogBuilder builder) {
        super(builder.context, R.style.loading_dialog_half);
        this.context = builder.context;
        this.iconRes = builder.iconRes;
        this.text = builder.text;
        this.mode = builder.mode;
        this.pixelBean = builder.pixelBean;
        this.dialogType = builder.dialogType;
        // Called from the constructor, so a subclass override runs before the subclass's own field
        // initializers; the overrides shown use only the fields set above.
        initViews();
    }

    /**
     * Unset fields keep their Java defaults. With mode and dialogType left at 0, create() returns
     * a GameCompleteGiftDialog.
     */
    public static class GiftDialogBuilder {
        private Context context;
        private int iconRes;
        private String text;
        private PixelBean pixelBean;
        private int mode;
        private int dialogType;

        public GiftDialogBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public GiftDialogBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public GiftDialogBuilder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public GiftDialogBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public GiftDialogBuilder setPixelBean(PixelBean pixelBean) {
            this.pixelBean = pixelBean;
            return this;
        }


        public GiftDialog create() {
            switch (dialogType) {//1:首次礼物dialog；2：礼物道具dialog；3：通关奖励dialog；其他：通关礼物dialog
                case 1:
                    return new FirstGiftDialog(this);
                case 2:
                    return new GiftPropDialog(this);
                case 3:
                    return new GameCompleteRewardDialog(this);
                default:
                    return new GameCompleteGiftDialog(this);
            }
        }

        /**
         * Returns void, unlike the other setters, so in a fluent chain it must come last.
         */
        public void setDialogType(int dialogType) {
            this.dialogType = dialogType;
        }
    }

    public void initViews() {
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        Point screenSize = ScreenUtils.getScreenSize(context);
        // Width is four fifths of the screen width, with the integer division done first. For
        // example, 1080 px gives 1080/5*4 = 864, and 1083 px also gives 864.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenSize.x / 5 * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, layoutParams);
        setCanceledOnTouchOutside(false);
        TextView textView = contentView.findViewById(R.id.tv_gift_prop_text);
        textView.setText(text);
        ImageView iconView = contentView.findViewById(R.id.iv_gift_prop_icon);
        if (4 == mode) {
            String path = pixelBean.getResourcesUrl();
            if (pixelBean.isLocalResource()) {
                path = "file:///android_asset/" + path + ".png";
            }
            // DiskCacheStrategy.RESOURCE keeps the decoded image in Glide's disk cache.
            GlideHelper.with(context)
                    .requestBitmap().withDiskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(path)
                    .into(new BitmapImageViewTarget(iconView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                            // The loaded bitmap is also written as <id>.png in the cache_img
                            // directory, and its path is recorded on the bean. An existing
                            // non-empty file is reused without rewriting; when saveBitmap returns
                            // an empty string, the local path is left unchanged.
                            if (null != pixelBean && null != resource) {
                                File file = new File(getCachePath(), pixelBean.getId() + ".png");
                                if (!file.exists() || file.length() <= 0) {
                                    String saveToPath = BitmapSaver.saveBitmap(resource, file.getAbsolutePath());
                                    if (!"".equals(saveToPath)) {
                                        pixelBean.setLocalPath(saveToPath);
                                    }
                                } else {
                                    pixelBean.setLocalPath(file.getAbsolutePath());
                                }
                            }
                        }
                    });
        } else {
            iconView.setImageResource(iconRes);
        }
        // Both buttons close the dialog by default. Subclasses set a new click listener on
        // layout_get_now, which replaces this one.
        contentView.findViewById(R.id.layout_get_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public abstract int getLayoutId();

    /**
     * Resolves the cache_img directory on the first call and returns the stored path afterwards.
     */
    public String getCachePath() {
        if (cachePath == null) {
            File file = CacheDirs.getCacheDir("cache_img");
            cachePath = file.getAbsolutePath();
        }
        return cachePath;
    }
}
