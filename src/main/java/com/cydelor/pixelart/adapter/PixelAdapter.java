/*
 * Adapter for a list of PixelBean rows that picks one of two row layouts from a flag fixed at
 * construction, so every row in one adapter is the same kind. Each holder finds its views in
 * onBindPosition and greys the background with zero saturation; bind then uses those views, so
 * onBindPosition must have run first. Rows prefer the bean's two saved layer files and otherwise
 * load a preview through GlideHelper. In the full-list holder the preview arrives as a bitmap,
 * which is written to the "cache_img" directory as "<id>.png" and then passed to loadImage, which
 * keeps a second copy under "larger_img". The bean is stored as a tag on the background view, so
 * callbacks that arrive later can check that the row still shows that bean.
 */
package com.cydelor.pixelart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.cydelor.common.context.AppContext;
import com.cydelor.common.list.adapter.BaseRecyclerAdapter;
import com.cydelor.common.list.adapter.BaseViewHolder;
import com.cydelor.pixelart.GlideHelper;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.helper.SubscribeManager;
import com.cydelor.pixelart.storage.CacheDirs;
import com.cydelor.pixelart.util.BitmapSaver;

import hk.pix.editer.R;

import java.io.File;
import java.util.List;

public class PixelAdapter extends BaseRecyclerAdapter<PixelBean> {
    /**
     * Absolute path of the "cache_img" directory. It stays null until getCachePath first runs and
     * is then reused for every later call.
     */
    private String cachePath;
    /**
     * Chooses the row holder in onCreateViewHolder. Only the four-argument constructor sets it, so
     * it cannot change once the adapter is built.
     */
    private boolean myMode = false;

    public PixelAdapter(Context context, List<PixelBean> items, RecyclerView recyclerView) {
        super(context, items, recyclerView);
    }

    public PixelAdapter(Context context, List<PixelBean> items, RecyclerView recyclerView, boolean myPixel) {
        this(context, items, recyclerView);
        myMode = myPixel;
    }

    /**
     * The path is looked up once and cached. Preview files are then named by bean id inside it, so
     * a bean with id 12 maps to "<cache_img>/12.png".
     */
    public String getCachePath() {
        if (cachePath == null) {
            cachePath = CacheDirs.getCacheDir("cache_img").getAbsolutePath();
        }
        return cachePath;
    }

    /**
     * The holder type follows myMode alone, and viewType is ignored. Inflating with a null parent
     * means any layout_ attributes on the root element of the row layout are not applied.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(Context context, int viewType) {
        if (myMode) {
            return new MyPixelHolder(View.inflate(context, R.layout.item_my_pixel_layout, null));
        } else {
            return new AllPixelHolder(View.inflate(context, R.layout.item_all_pixel_list_layout, null));
        }
    }

    /**
     * Row used when myMode is true. It shows the saved layers or a single preview, without any
     * badges.
     */
    private class MyPixelHolder extends BaseViewHolder implements View.OnClickListener {

        private ImageView fgView;
        private ImageView bgView;

        public MyPixelHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindPosition(int position) {
            // A color matrix with saturation 0 renders the background in grayscale. A new filter
            // is built each time a position is bound.
            bgView = findImageView(R.id.iv_bg);
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
            bgView.setColorFilter(filter);
            fgView = findImageView(R.id.iv_fg);
        }

        @Override
        public void onBindItem(int position, Object object, int viewType) {
            // The item must be a PixelBean, because the cast throws a ClassCastException for any
            // other type.
            this.bind(position, (PixelBean) object, viewType);
        }

        /**
         * Prefers the saved background and foreground files, but only when both exist. Otherwise
         * both views are cleared and it falls back to the cached "<id>.png", then the resource URL,
         * both into the background view only. A null bean binds nothing.
         */
        public void bind(int position, PixelBean bean, int viewType) {
            if (bean == null) {
                return;
            }

            // Bind background image
            boolean loadDirect = false;
            // The bean is stored under R.id.item on the background view, the same key that the
            // full-list holder reads back in its callbacks.
            bgView.setTag(R.id.item, bean);
            if (bean.getBgImagePath() != null && bean.getFrImagePath() != null) {
                File bgFile = new File(bean.getBgImagePath());
                File frFile = new File(bean.getFrImagePath());
                // Both layer files must exist on disk. If only one of them exists, the row falls
                // back to the preview path below.
                if (bgFile.exists() && frFile.exists()) {
                    GlideHelper.with(getContext()).load(bgFile).into(bgView);
                    GlideHelper.with(getContext()).load(frFile).into(fgView);
                    loadDirect = true;
                }
            }
            if (!loadDirect) {
                // Clearing cancels Glide loads still pending for these views, so an image
                // requested for an earlier bean cannot land in this row after it is reused.
                GlideHelper.with(getContext()).clear(bgView);
                GlideHelper.with(getContext()).clear(fgView);
                File file = new File(getCachePath(), bean.getId() + ".png");
                if (file.exists()) {
                    GlideHelper.with(getContext()).load(file).into(bgView);
                } else if (bean.getResourcesUrl() != null) {
                    GlideHelper.with(getContext()).load(bean.getResourcesUrl()).into(bgView);
                }
            }
        }

        @Override
        public void onClick(View v) {
            v.getId();
        }
    }

    /**
     * Row used when myMode is false. On top of the images, it shows a "new" badge and at most one
     * unlock badge.
     */
    private class AllPixelHolder extends BaseViewHolder {

        private ImageView fgView;
        private ImageView bgView;
        private ImageView vipView;
        private ImageView newView;

        public AllPixelHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindPosition(int position) {
            vipView = findImageView(R.id.img_pixel_vip_ad);
            newView = findImageView(R.id.img_pixel_new);
            bgView = findImageView(R.id.iv_bg);
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
            bgView.setColorFilter(filter);
            fgView = findImageView(R.id.iv_fg);
        }

        @Override
        public void onBindItem(int position, Object object, int viewType) {
            this.bind(position, (PixelBean) object, viewType);
        }

        public void bind(int position, PixelBean bean, int viewType) {
            if (bean == null) {
                return;
            }

            // New tag
            if (bean.hasNewTag()) {
                newView.setVisibility(View.VISIBLE);
                newView.setImageResource(R.drawable.icon_new_small);
            } else {
                newView.setVisibility(View.GONE);
            }
            // Unlock tags
            if (SubscribeManager.getInstance().needsUpdate(AppContext.getAppContext())) {
                vipView.setVisibility(View.GONE);
            } else {
                if (bean.hasVipTag()) {
                    vipView.setImageResource(R.drawable.icon_vip_small);
                    vipView.setVisibility(View.VISIBLE);
                } else if (bean.hasShareTag()) {
                    vipView.setImageResource(R.drawable.icon_share_small);
                    vipView.setVisibility(View.VISIBLE);
                } else if (bean.hasRateUnLockTag()) {
                    vipView.setImageResource(R.drawable.icon_rate_unlock);
                    vipView.setVisibility(View.VISIBLE);
                } else {
                    vipView.setVisibility(View.GONE);
                }
            }

            // Bind background image
            boolean loadDirect = false;
            // The tag is read again, after the load finishes, by the bitmap target and by the
            // posted runnable, to find out which bean the row now shows.
            bgView.setTag(R.id.item, bean);
            if (bean.getBgImagePath() != null && bean.getFrImagePath() != null) {
                File bgFile = new File(bean.getBgImagePath());
                File frFile = new File(bean.getFrImagePath());
                if (bgFile.exists() && frFile.exists()) {
                    GlideHelper.with(getContext()).load(bgFile).into(bgView);
                    GlideHelper.with(getContext()).load(frFile).into(fgView);
                    loadDirect = true;
                }
            }
            if (!loadDirect) {
                // Without both saved layer files, both views are emptied and pending loads cleared
                // so a recycled row does not keep the previous picture.
                bgView.setImageBitmap(null);
                fgView.setImageBitmap(null);
                GlideHelper.with(bgView.getContext()).clear(bgView);
                GlideHelper.with(bgView.getContext()).clear(fgView);
            }

            // Bind preview
            if (!loadDirect) {
                if (bean.getResourcesUrl() != null) {
                    String resourceUrl = bean.getResourcesUrl();
                    if (bean.isLocalResource()) {
                        resourceUrl = "file:///android_asset/" + resourceUrl + ".png";
                    }
                    // The load runs at low priority and skips the memory cache, and only the
                    // transformed result is kept on disk. The same default drawable is shown while
                    // loading and on failure.
                    GlideHelper.with(getContext()).requestBitmap()
                            .withPriority(Priority.LOW).withSkipMemoryCache(true).withDiskCacheStrategy(DiskCacheStrategy.RESOURCE).withLoadString(resourceUrl)
                            .withPlaceholderRes(R.drawable.icon_pxiel_default)
                            .withErrorRes(R.drawable.icon_pxiel_default)
                            .into(new BitmapImageViewTarget(bgView) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    // The superclass puts the bitmap into the view first. The code
                                    // below only records or saves files and then schedules the
                                    // final image.
                                    super.setResource(resource);
                                    final ImageView view = getView();
                                    // The bean is taken from the tag at the moment of delivery,
                                    // not the one captured by bind. The cache file is therefore
                                    // named after whichever bean the row shows when the bitmap
                                    // arrives.
                                    final PixelBean bean = (PixelBean) view.getTag(R.id.item);
                                    if (bean != null && resource != null) {
                                        File file = new File(getCachePath(), bean.getId() + ".png");
                                        // A non-empty cache file that already exists is reused,
                                        // and only its path is recorded. Otherwise the bitmap is
                                        // written there, and the bean's local path is set only
                                        // when saveBitmap returns a non-empty path.
                                        if (file.exists() && file.length() > 0) {
                                            bean.setLocalPath(file.getAbsolutePath());
                                        } else {
                                            String newFile = BitmapSaver.saveBitmap(resource, file.getAbsolutePath());
                                            if (!"".equals(newFile)) {
                                                bean.setLocalPath(newFile);
                                            }
                                        }
                                    }

                                    // The work is posted to the view's queue, so it runs on the UI
                                    // thread after this callback returns. The identity check then
                                    // compares the tag with the bean read above.
                                    bgView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Not once the row shows another bean.
                                            if (view.getTag(R.id.item) != bean) {
                                                return;
                                            }
                                            // Rows of this holder are created only when myMode is
                                            // false, so here the bitmap goes through loadImage.
                                            if (!myMode) {
                                                loadImage(view, resource, bgView);
                                            } else {
                                                bgView.setImageBitmap(resource);
                                            }
                                        }
                                    });
                                }
                            });
                } else {
                    // A bean without a resource URL shows the "feature unopened" drawable instead
                    // of a preview.
                    GlideHelper.with(getContext()).load(R.drawable.icon_feature_unopen).into(bgView);
                }
            }
        }
    }

    /**
     * Saves or reuses a copy of the bitmap in "larger_img" as "<id>.png", keyed by the bean found
     * in the view's tag. If that file already exists and is non-empty, Glide loads it; otherwise
     * the bitmap is written out and shown directly. Any exception is printed and leaves whatever
     * image the view already holds.
     */
    private void loadImage(View view, Bitmap resource, ImageView imageView) {
        try {
            PixelBean bean = (PixelBean) view.getTag(R.id.item);
            if (bean != null && resource != null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                File dir = CacheDirs.getCacheDir("larger_img");
                File file = new File(dir.getAbsolutePath(), bean.getId() + ".png");
                if (file.exists() && file.length() > 0) {
                    GlideHelper.with(view.getContext()).load(file).into(imageView);
                } else {
                    BitmapSaver.saveBitmap(resource, file.getAbsolutePath());
                    imageView.setImageBitmap(resource);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
