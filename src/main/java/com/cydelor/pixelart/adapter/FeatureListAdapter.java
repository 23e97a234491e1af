/*
 * Lists the pixel pictures of one feature in a RecyclerView built on BaseRecyclerAdapter, with a
 * header row at position 0 that shows the feature's title and preview image. Item rows draw a
 * greyscale background with a foreground layer, taken from local files when both exist, otherwise
 * fetched from a resource URL or the app assets, with a fallback icon. A fetched bitmap is written
 * once to a shared cache folder and its path stored back on the bean. A mask covers a row when its
 * bean has labels and SubscribeManager reports no update is needed.
 */
package com.cydelor.pixelart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.list.adapter.BaseRecyclerAdapter;
import com.cydelor.common.list.adapter.BaseViewHolder;
import com.cydelor.pixelart.GlideHelper;
import com.cydelor.pixelart.bean.FeaturePixelBean;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.helper.SubscribeManager;
import com.cydelor.pixelart.storage.CacheDirs;
import com.cydelor.pixelart.util.BitmapSaver;
import com.cydelor.pixelart.util.ConfigLoader;
import com.cydelor.pixelart.view.SquareView;

import hk.pix.editer.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeatureListAdapter extends BaseRecyclerAdapter<PixelBean> {
    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int TYPE_HEADER = 1;
    private final int TYPE_ITEM = 2;

    /**
     * Supplies the title, title color and preview image of the header row.
     */
    private FeaturePixelBean featureBean;


    public FeatureListAdapter(Context context, List<PixelBean> data, RecyclerView recyclerView, FeaturePixelBean featureBean) {
        super(context, data, recyclerView);
        this.featureBean = featureBean;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(Context context, int viewType) {
        if (TYPE_ITEM == viewType) {
            // Inflated without a parent, so the layout_ attributes on the XML root are not
            // applied.
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feature_list_layout, null));
        } else {
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.header_featuer_list_layout, null));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header; every other position is an item row.
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    /**
     * Resolved on first use; FeaturePagerAdapter uses the same "cache_img" folder, so both write
     * their bitmaps into one directory.
     */
    private String cachePath;

    public String getCachePath() {
        if (cachePath == null) {
            cachePath = CacheDirs.getCacheDir("cache_img").getAbsolutePath();
        }
        return cachePath;
    }

    /**
     * Finds the entry equal to data by PixelBean.equals, hands the given bean to that stored entry
     * through setPixelBean, and redraws only that row; a bean not in the list is ignored.
     */
    public void updateItem(PixelBean data) {
        int dataPosition = this.data.indexOf(data);
        if (dataPosition != -1) {
            this.data.get(dataPosition).setPixelBean(data);
            notifyItemChanged(dataPosition);
        }
    }

    class ItemViewHolder extends BaseViewHolder {
        ImageView bgView;
        ImageView fgView;
        ImageView maskView;
        SquareView rootView;

        public ItemViewHolder(View view) {
            super(view);
        }

        @Override
        public void onBindItem(int position, Object item, int itemViewType) {
            bindItem(position, (PixelBean) item, itemViewType);
        }

        @Override
        public void onBindPosition(int position) {

            bgView = findImageView(R.id.iv_bg);
            fgView = findImageView(R.id.iv_fg);
            maskView = findImageView(R.id.iv_mask);
            rootView = (SquareView) findViewById(R.id.root_view);
        }

        public void bindItem(final int position, final PixelBean item, int itemViewType) {
            // A null item leaves the row showing whatever it had before.
            if (item == null) {
                return;
            }
            // Labels count as present for any value other than the empty string, null included;
            // the mask then replaces the background.
            if (!SubscribeManager.getInstance().needsUpdateNow() && !"".equals(item.getLabels())) {
                maskView.setVisibility(View.VISIBLE);
                bgView.setVisibility(View.INVISIBLE);
            } else {
                maskView.setVisibility(View.INVISIBLE);
                bgView.setVisibility(View.VISIBLE);
            }
            // The tag lets the asynchronous callback read the bean this view shows when the bitmap
            // arrives, which may differ from the captured one if the row has been rebound.
            bgView.setTag(R.id.item, item);

            boolean hasLoadBitmap = false;

            //设置颜色滤镜
            ColorMatrix colorMatrix = new ColorMatrix();
            // Saturation 0 draws the background in greyscale.
            colorMatrix.setSaturation(0);

            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
            bgView.setColorFilter(colorFilter);

            // Local files are used only when both paths are set and both files exist.
            if (item.getBgImagePath() != null && item.getFrImagePath() != null) {
                File bgFile = new File(item.getBgImagePath());
                File frFile = new File(item.getFrImagePath());
                if (bgFile.exists() && frFile.exists()) {
                    GlideHelper.with(getContext()).load(bgFile).into(bgView);
                    GlideHelper.with(getContext()).load(frFile).into(fgView);
                    hasLoadBitmap = true;
                }
            }
            if (!hasLoadBitmap) {
                // Loads null into both views when no local pair was found, clearing images left
                // from the row's earlier bind before the URL or fallback load.
                GlideHelper.with(getContext()).load((Object) null).into(bgView);
                GlideHelper.with(getContext()).load((Object) null).into(fgView);
            }
            if (!hasLoadBitmap && item.getResourcesUrl() != null) {
                String resourcesUrl = item.getResourcesUrl();
                if (item.isLocalResource()) {
                    resourcesUrl = "file:///android_asset/" + resourcesUrl + ".png";
                }
                GlideHelper.with(getContext()).requestBitmap().withDiskCacheStrategy(DiskCacheStrategy.RESOURCE).load(resourcesUrl).into(new BitmapImageViewTarget(bgView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);

                        PixelBean pixelBean = (PixelBean) getView().getTag(R.id.item);

                        // A row that was never tagged or a failed decode writes nothing to the
                        // cache.
                        if (pixelBean == null || resource == null) {
                            return;
                        }

                        // The cache file is named by bean id, e.g. id 42 gives 42.png; if a
                        // non-empty file is already there, its path is recorded and the bitmap is
                        // not saved again.
                        File file = new File(getCachePath(), pixelBean.getId() + ".png");
                        if (file.exists() && file.length() > 0) {
                            pixelBean.setLocalPath(file.getAbsolutePath());
                            return;
                        }

                        String filePath = BitmapSaver.saveBitmap(resource, file.getAbsolutePath());
                        // An empty result from BitmapSaver leaves the local path unset.
                        if (!"".equals(filePath)) {
                            pixelBean.setLocalPath(filePath);
                        }
                    }
                });
            } else if (!hasLoadBitmap) {
                // Reached when there are neither local files nor a resource URL.
                GlideHelper.with(getContext()).load(R.drawable.icon_my_work).into(bgView);
            }

            // Set on every bind so the handler captures this bind's position and item.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is logged only when a click listener is set.
                    if (clickListener != null) {
                        clickListener.onItemClick(rootView, position);
                        Map<String, String> params = new HashMap<>(1);
                        params.put("material_ID", item.getId() + "");
                        EventCollector.logEventWithParams(getContext(), "recommen_material_click", params);
                    }
                }
            });
        }
    }

    class HeaderViewHolder extends BaseViewHolder {
        TextView titleView;
        ImageView previewView;

        public HeaderViewHolder(View view) {
            super(view);
        }

        @Override
        public void onBindItem(int position, Object item, int itemViewType) {
            bindHeader(position, (PixelBean) item, itemViewType);
        }

        @Override
        public void onBindPosition(int position) {
            titleView = findTextView(R.id.tv_title);
            previewView = findImageView(R.id.iv_preview);
            // Removes any click handler left on the header row.
            itemView.setOnClickListener(null);
        }

        /**
         * Ignores the item and draws only from featureBean.
         */
        public void bindHeader(int position, PixelBean item, int itemViewType) {

            titleView.setText(featureBean.getTitle());
            if (featureBean.getTitleColor() != null) {
                titleView.setTextColor(Color.parseColor(featureBean.getTitleColor()));
            }
            int w = ConfigLoader.getScreenWidth(FeatureListAdapter.this.context);
            // Height keeps a 360:201 ratio with integer division; a width of 1080 gives 201 * 1080
            // / 360 = 603.
            int h = 201 * w / 360;
            GlideHelper.with(getContext()).requestBitmap().withDiskCacheStrategy(DiskCacheStrategy.RESOURCE).withLoadString(featureBean.getPreviewImgUrl()).withOverride(w, h).into(previewView);
        }
    }
}
