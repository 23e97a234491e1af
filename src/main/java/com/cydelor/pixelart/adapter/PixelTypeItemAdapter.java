/*
 * Binds pixel-art entries into fixed square grid cells. Each bind first sets badge icons from the
 * bean's labels. It then fills a greyscale background image and a foreground image from two saved
 * image files, or, when those are missing, from the bean's resource URL. When the URL load
 * delivers a bitmap, that bitmap is written to a disk cache keyed by the bean's id and recorded on
 * the bean. A posted task then stores or reloads a second copy in another cache directory. Taps go
 * to an optional listener with the bean and its position.
 */
package com.cydelor.pixelart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.cydelor.common.context.AppContext;
import com.cydelor.common.list.adapter.BaseRecyclerAdapter;
import com.cydelor.common.list.adapter.BaseViewHolder;
import com.cydelor.common.utils.DimenUtils;
import com.cydelor.pixelart.GlideHelper;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.storage.CacheDirs;
import com.cydelor.pixelart.helper.SubscribeManager;
import com.cydelor.pixelart.ui.home.ItemClickListener;
import com.cydelor.pixelart.util.BitmapSaver;
import com.cydelor.pixelart.view.SquareView;

import java.io.File;
import java.util.List;

import hk.pix.editer.R;

public class PixelTypeItemAdapter extends BaseRecyclerAdapter<PixelBean> {

    /**
     * Optional; while it is null, tapping a cell does nothing.
     */
    private ItemClickListener itemClickListener;
    /**
     * Resolved lazily by getCachePath and reused afterwards.
     */
    private String cachePath;
    public PixelTypeItemAdapter(Context context, List<PixelBean> data, RecyclerView recyclerView) {
        super(context, data, recyclerView);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(Context context, int viewType) {
        return new PixelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_pixel_type_list_layout, null));
    }

    @Override
    protected void applyLayoutParams(BaseViewHolder holder) {
        super.applyLayoutParams(holder);
    }

    /**
     * Every cell is a square 132 dp wide and tall, converted to pixels for the current screen.
     */
    @Override
    protected RecyclerView.LayoutParams createLayoutParams() {
        int size = DimenUtils.dpToPx(context, 132.0F);
        return new RecyclerView.LayoutParams(size, size);
    }

    /**
     * Looks up the cache_img directory on the first call only; later calls return the stored path.
     */
    public String getCachePath() {
        if (cachePath == null) {
            cachePath = CacheDirs.getCacheDir("cache_img").getAbsolutePath();
        }
        return cachePath;
    }

    /**
     * Called only from the task posted in bindPixel, where itemView and imageView are the same
     * background view. If larger_img has no non-empty file named after the tagged bean's id, it
     * saves the bitmap there and shows it directly. Otherwise it shows the saved file through
     * Glide. An untagged view or a null bitmap leaves the view unchanged.
     */
    private void loadLargeImage(View itemView, Bitmap bitmap, ImageView imageView) {
        final PixelBean pixel = (PixelBean) itemView.getTag(R.id.item);
        if (pixel == null) {
            return;
        }
        if (bitmap != null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String largerImgDir = CacheDirs.getCacheDir("larger_img").getAbsolutePath();
            File f = new File(largerImgDir, pixel.getId() + ".png");
            if (!f.exists() || f.length() <= 0) {
                BitmapSaver.saveBitmap(bitmap, f.getAbsolutePath());
                imageView.setImageBitmap(bitmap);

            } else {

                GlideHelper.with(itemView.getContext()).load(f).into(imageView);
            }
        }

    }

    /**
     * Holds the view references for one cell; onBindPosition looks them up again on each bind.
     */
    public class PixelViewHolder extends BaseViewHolder {
        ImageView bgImage;
        ImageView fgImage;
        ImageView newTagImage;
        ImageView vipTagImage;
        SquareView rootView;

        public PixelViewHolder(View v) {
            super(v);
        }

        /**
         * The saturation-0 filter draws the background image in greyscale, while the foreground
         * keeps its colours.
         */
        @Override
        public void onBindPosition(int position) {
            rootView = itemView.findViewById(R.id.root_view);
            bgImage = itemView.findViewById(R.id.iv_bg);
            fgImage = itemView.findViewById(R.id.iv_fg);
            newTagImage = itemView.findViewById(R.id.img_pixel_new);
            vipTagImage = itemView.findViewById(R.id.img_pixel_vip_ad);
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
            bgImage.setColorFilter(colorFilter);
        }

        @Override
        public void onBindItem(int position, Object data, int type) {
            bindPixel(position, (PixelBean) data, type);
        }

        /**
         * A null bean returns at once, so the cell keeps whatever it showed before.
         */
        public void bindPixel(int position, final PixelBean pixel, int type) {
            if (pixel == null) {
                return;
            }

            if (pixel.hasNewTag()) {
                newTagImage.setVisibility(View.VISIBLE);
                newTagImage.setImageResource(R.drawable.icon_new_small);
            } else {
                newTagImage.setVisibility(View.GONE);
            }
            // When needsUpdate is true, no badge shows. Otherwise the first match wins in the
            // order VIP, share, rate-unlock, so a bean tagged both VIP and share shows only the
            // VIP icon.
            if (SubscribeManager.getInstance().needsUpdate(AppContext.getAppContext())) {
                vipTagImage.setVisibility(View.GONE);

            } else if (pixel.hasVipTag()) {
                vipTagImage.setImageResource(R.drawable.icon_vip_small);
                vipTagImage.setVisibility(View.VISIBLE);
            } else if (pixel.hasShareTag()) {
                vipTagImage.setImageResource(R.drawable.icon_share_small);
                vipTagImage.setVisibility(View.VISIBLE);
            } else if (pixel.hasRateUnLockTag()) {
                vipTagImage.setImageResource(R.drawable.icon_rate_unlock);
                vipTagImage.setVisibility(View.VISIBLE);
            } else {
                vipTagImage.setVisibility(View.GONE);
            }
            // The tag is set before any load starts, so the Glide callback and the posted task can
            // read back which bean the view holds when they run.
            bgImage.setTag(R.id.item, pixel);
            boolean hasLoadBitmap = false;
            // Both paths must be set and both files must exist. If only one exists, neither is
            // shown and the URL branch below is used instead.
            if (pixel.getBgImagePath() != null && pixel.getFrImagePath() != null) {
                File bgFile = new File(pixel.getBgImagePath());
                File frFile = new File(pixel.getFrImagePath());
                if (bgFile.exists() && frFile.exists()) {
                    hasLoadBitmap = true;
                    GlideHelper.with(bgImage.getContext()).load(bgFile).into(bgImage);
                    GlideHelper.with(bgImage.getContext()).load(frFile).into(fgImage);
                }
            }
            if (!hasLoadBitmap) {
                // Without both files a recycled cell keeps no earlier picture.
                bgImage.setImageBitmap(null);
                fgImage.setImageBitmap(null);
                GlideHelper.with(bgImage.getContext()).clear(bgImage);
                GlideHelper.with(bgImage.getContext()).clear(fgImage);
            }
            if (!hasLoadBitmap && pixel.getResourcesUrl() != null) {
                String url = pixel.getResourcesUrl();
                if (pixel.isLocalResource()) {
                    url = "file:///android_asset/" + url + ".png";
                }

                // Low priority, no memory cache, decoded result kept on disk; the default icon
                // shows while loading and on failure.
                GlideHelper.with(bgImage.getContext()).requestBitmap().withPriority(Priority.LOW).withSkipMemoryCache(true)
                        .withDiskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .withLoadString(url).withPlaceholderRes(R.drawable.icon_pxiel_default)
                        .withErrorRes(R.drawable.icon_pxiel_default)
                        .into(new BitmapImageViewTarget(bgImage) {

                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);

                                final ImageView imageView = view;
                                final Bitmap bitmap = resource;
                                // Uses the bean tagged on the view at the moment the bitmap
                                // arrives.
                                final PixelBean item = (PixelBean) imageView.getTag(R.id.item);
                                if (item != null && bitmap != null) {
                                    // The file is named after the id; for example, id 42 gives
                                    // 42.png in cache_img. A missing or empty file is written, and
                                    // the local path is set only if the save returns a non-empty
                                    // path. An existing file is reused as the local path without
                                    // being rewritten.
                                    File file = new File(getCachePath(), item.getId() + ".png");
                                    if (!file.exists() || file.length() <= 0) {
                                        String path = BitmapSaver.saveBitmap(bitmap, file.getAbsolutePath());
                                        if (!"".equals(path)) {
                                            item.setLocalPath(path);
                                        }
                                    } else {
                                        item.setLocalPath(file.getAbsolutePath());
                                    }
                                }
                                // Posted so loadLargeImage runs after setResource returns, on the
                                // main thread's queue, unless the cell has been bound to another
                                // bean by then.
                                bgImage.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (imageView.getTag(R.id.item) == item) {
                                            loadLargeImage(imageView, bitmap, bgImage);
                                        }
                                    }
                                });
                            }
                        });
            } else if (!hasLoadBitmap) {
                // With neither saved files nor a URL, the built-in work icon is shown.
                GlideHelper.with(bgImage.getContext()).load(R.drawable.icon_my_work).into(bgImage);
            }
            // Replaced on every bind so the tap reports this bind's bean and position. The
            // listener field is read at tap time, so setting it later still takes effect.
            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(rootView, pixel, PixelTypeItemAdapter.this, position);
                    }
                }
            });
        }

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public List<PixelBean> replaceData(List<PixelBean> items) {
        return super.replaceData(items);
    }

    /**
     * Returns the data field itself rather than a copy.
     */
    public List<PixelBean> getItems() {
        return data;
    }

}
