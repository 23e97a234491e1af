/*
 * Pages through feature cards held in a Pager, inflating one card view per page and adding it to
 * the ViewPager's container. Each card shows a preview image sized to the screen width, a title
 * and background color from its bean, and opens FeatureActivity with the bean when tapped. For
 * type 1 cards it also fetches the linked pixel picture when its local files are not both present,
 * caches it and stores the path on the bean. A row of indicator dots in a separate layout is
 * rebuilt whenever the dot count and card count disagree, and the pager is hidden while there are
 * no cards.
 */
package com.cydelor.pixelart.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.utils.DimenUtils;
import com.cydelor.pixelart.GlideHelper;
import com.cydelor.pixelart.bean.FeaturePixelBean;
import com.cydelor.pixelart.bean.MData;
import com.cydelor.pixelart.bean.pager.Pager;
import com.cydelor.pixelart.storage.CacheDirs;
import com.cydelor.pixelart.ui.feature.FeatureActivity;
import com.cydelor.pixelart.util.BitmapSaver;
import com.cydelor.pixelart.util.ConfigLoader;

import hk.pix.editer.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Pager of feature cards, with one indicator dot per card, keyed by its position.
 */
public class FeaturePagerAdapter extends PagerAdapter {

    private Context context;

    /**
     * This default is replaced by the constructor argument.
     */
    private Pager<FeaturePixelBean> featurePager = new Pager<>();

    /**
     * Hidden or shown by notifyDataSetChanged according to the card count.
     */
    private ViewPager viewPager;
    /**
     * May be null, in which case no dots are built.
     */
    private LinearLayout indicatorLayout;

    /**
     * Made with the first page, and again when the number of cards has changed.
     */
    public SparseArray<ImageView> indicatorViews = new SparseArray<>();


    public FeaturePagerAdapter(Context context, Pager<FeaturePixelBean> featurePager, ViewPager viewPager, LinearLayout indicatorLayout) {
        this.context = context;
        this.featurePager = featurePager;
        this.viewPager = viewPager;
        this.indicatorLayout = indicatorLayout;
    }

    /**
     * Returns the map itself, so it reflects the latest rebuild.
     */
    public SparseArray<ImageView> getIndicatorViews(){
        return indicatorViews;
    }

    @Override
    public int getCount() {
        return featurePager.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        final FeaturePixelBean bean = featurePager.get(position);

        boolean hasLoadBitmap = false;


        // Inflated without a parent, so the layout_ attributes on the XML root are not applied.
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_header_main_content_layout, null, false);
        int w = ConfigLoader.getScreenWidth(context);
        // Same 360:201 ratio as the list header; a width of 720 gives 201 * 720 / 360 = 402.
        int h = 201 * w / 360;
        ImageView previewView = contentView.findViewById(R.id.iv_header_main_content_item);
        TextView titleView = contentView.findViewById(R.id.tv_header_main_content_item_title);
        RelativeLayout rootView = contentView.findViewById(R.id.cl_root_view);
        rootView.setVisibility(View.VISIBLE);
        // Color.parseColor throws IllegalArgumentException for a color string it does not
        // recognise; only the title color is checked for null first.
        rootView.setBackgroundColor(Color.parseColor(bean.getBgColor()));


        titleView.setText(bean.getTitle());
        if (bean.getTitleColor() != null) {
            titleView.setTextColor(Color.parseColor(bean.getTitleColor()));
        }
        Log.d("FeatureViewAdapter", "-----bean.getPreviewImgUrl---- " + bean.getPreviewImgUrl());
        GlideHelper.with(context).requestBitmap().withDiskCacheStrategy(DiskCacheStrategy.RESOURCE).withLoadString(bean.getPreviewImgUrl()).withOverride(w, h).into(previewView);

        // cards of type 1 carry a pixel bean whose image is cached ahead of time
        if (1 == bean.getType()) {
            final MData pixelBean = bean.getPixelBean();
            // A type 1 card without a pixel bean only shows its own preview.
            if (pixelBean != null) {
                if (pixelBean.getBgImagePath() != null && pixelBean.getFrImagePath() != null) {
                    File bgFile = new File(pixelBean.getBgImagePath());
                    File frFile = new File(pixelBean.getFrImagePath());
                    if (bgFile.exists() && frFile.exists()) {
                        // Here the flag only records that both files are on disk; nothing is drawn
                        // from them on the card.
                        hasLoadBitmap = true;
                    }
                }
                if (!hasLoadBitmap && pixelBean.getResourcesUrl() != null) {
                    String resourcesUrl = pixelBean.getResourcesUrl();
                    if (pixelBean.isLocalResource()) {
                        resourcesUrl = "file:///android_asset/" + resourcesUrl + ".png";
                    }
                    // The target is a detached ImageView, never laid out, so the request names its
                    // size. It exists only to download the bitmap and record a cached local path on
                    // the bean.
                    GlideHelper.with(context).requestBitmap().withDiskCacheStrategy(DiskCacheStrategy.RESOURCE).withOverride(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).load(resourcesUrl).into(new BitmapImageViewTarget(new ImageView(context)) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);

                            // The cache file is named by id, e.g. id 7 gives 7.png; an existing
                            // non-empty file is reused instead of written again.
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
                }
            }
        }
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeatureActivity.class);
                // The bean travels inside the Intent, so its type must stay Serializable or
                // Parcelable for this putExtra overload to compile.
                intent.putExtra("feature_bean_key", bean);
                context.startActivity(intent);
                Map<String, String> params = new HashMap<>(1);
                params.put("group_ID", bean.getId() + "");
                // The event carries the card's id as a string under group_ID.
                EventCollector.logEventWithParams(context, "home_recommenCard_click", params);
            }
        });
        container.addView(contentView);
        // Runs for every page built; once the dots match the card count the call does nothing
        // until the count changes.
        addIndicatorsTo(indicatorLayout);
        return contentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void notifyDataSetChanged() {
        // The base call must run first so the ViewPager learns the new count before visibility and
        // dots follow it.
        super.notifyDataSetChanged();

        if (getCount() == 0) {
            viewPager.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
        }
        // Rebuilds the dots when the number of cards has changed.
        addIndicatorsTo(indicatorLayout);
    }

    private String cachePath;

    public String getCachePath() {
        if (cachePath == null) {
            cachePath = CacheDirs.getCacheDir("cache_img").getAbsolutePath();
        }
        return cachePath;
    }

    private void addIndicator(int position){
        ImageView dot = new ImageView(context);
        // Every dot starts with the unselected drawable.
        dot.setImageResource(R.drawable.shape_view_pager_rect_indicator_unselected);
        indicatorViews.put(position, dot);
    }

    /**
     * Puts one new dot per card in the layout, in place of the old ones, when their numbers differ.
     */
    public void addIndicatorsTo(LinearLayout indicatorLayout){
        // The parameter shadows the field of the same name; a matching count leaves the existing
        // dots untouched.
        if (indicatorLayout != null && indicatorViews.size() != featurePager.size()){
            indicatorLayout.removeAllViews();
            indicatorViews.clear();
            // Used as both the dot size and each margin, so a dot is 6dp square with 6dp on every
            // side, 18dp from one dot start to the next in a horizontal row.
            int dotMargin = DimenUtils.dpToPx(context, 6.0F);
            for (int i = 0; i < featurePager.size(); i++) {
                addIndicator(i);
                ImageView dot = indicatorViews.get(i);
                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotMargin, dotMargin);
                dotParams.setMargins(dotMargin, dotMargin, dotMargin, dotMargin);
                indicatorLayout.addView(dot, dotParams);
            }
        }
    }
}
