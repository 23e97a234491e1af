package com.cydelor.pixelart.ui.feature;

import android.content.Context;
import android.view.View;

/**
 * Layout manager that shrinks items and changes their alpha as they move away from the start
 * offset.
 */
public class ScaleLayoutManager extends ViewPagerLayoutManager
{

    private float minScale;
    private float distanceFactor;
    private float startAlpha;
    private float endAlpha;
    private int interval;

    public ScaleLayoutManager(Context context, int interval)
    {
        // interval 是2个条目之间的间隔
        this(new Builder(context, interval));
    }

    /**
     * @param context        context
     * @param interval       interval
     * @param initPosition   init pos
     */
    public ScaleLayoutManager(Context context, int interval, int initPosition)
    {
        this(new Builder(context, interval).setInitPosition(initPosition));
    }

    /**
     * @param reverseLayout  layout
     * @param initPosition   init pos
     */
    public ScaleLayoutManager(Context context, int interval, int initPosition, boolean reverseLayout)
    {
        this(new Builder(context, interval).setInitPosition(initPosition).setReverseLayout(reverseLayout));
    }

    private ScaleLayoutManager(Context context, int interval, float minScale, float startAlpha, float endAlpha,
                               int initPosition, float distanceFactor, int maxRemoveOffset, int maxVisibleItem, boolean reverseLayout)
    {
        super(context, HORIZONTAL, reverseLayout);
        scrollToPosition(initPosition);
        setMaxVisibleItems(maxVisibleItem);
        this.interval = interval;
        this.minScale = minScale;
        this.distanceFactor = distanceFactor;
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
    }

    public ScaleLayoutManager(Builder builder)
    {
        this(builder.context, builder.interval
                , builder.minScale, builder.startAlpha, builder.endAlpha
                , builder.initPosition, builder.distanceFactor
                , builder.maxRemoveOffset, builder.maxVisibleItem, builder.reverseLayout);
    }

    @Override
    protected float calculateItemDistance()
    {
        // Spacing per item. For example, an item size of 300 with interval 20 gives 320.
        return itemSize + interval;
    }

    @Override
    protected void transformItem(View item, float offset)
    {
        // computeScale subtracts startOffset again, so the scale depends only on |offset|.
        final float scale = computeScale(startOffset + offset);
        item.setScaleX(scale);
        item.setScaleY(scale);
        item.setAlpha(computeAlpha(offset));
    }

    private float computeAlpha(float offset)
    {
        float realOffset = Math.abs(offset);
        float fraction = realOffset / itemDistance;
        // Alpha goes linearly from startAlpha at offset 0 to endAlpha at itemDistance and is
        // clamped beyond that. For example, start 1, end 0.5, distance 320 and offset 160 give
        // 0.75. With the builder defaults both alphas are 1, so items stay opaque.
        float alpha = fraction * (endAlpha - startAlpha) + startAlpha;
        return realOffset >= itemDistance ? endAlpha : alpha;
    }

    @Override
    protected float getScrollScale()
    {
        // A factor of 0 would divide by zero, so Float.MAX_VALUE is returned instead.
        if (distanceFactor == 0)
        {
            return Float.MAX_VALUE;
        }
        return 1f / distanceFactor;
    }

    private float computeScale(float offset)
    {
        final float abs = Math.abs(offset - startOffset);

        // The fraction is clamped at 1 once |offset| reaches itemSize, so the scale never drops
        // below minScale. With minScale 0.8 and size 300, offset 150 gives 0.9, and 300 or more
        // gives 0.8.
        float fraction = (abs - itemSize > 0 ? itemSize : abs) / itemSize;
        return 1 - fraction * (1 - minScale);
    }

    public static class Builder
    {
        private static float defaultEndAlpha = 1f;
        private static float defaultStartAlpha = 1f;
        private Context context; // 上下文
        private int interval; // 条目间隔
        private float minScale; // 最小缩放比
        private int maxRemoveOffset; // 回收的最大offset
        private float distanceFactor;
        private boolean reverseLayout;// item是否需要反转排序
        private int maxVisibleItem; // 最多同时存在多少item
        private float startAlpha; // 起始透明度
        private float endAlpha;// 最终透明度
        private int initPosition; // 初始位置


        /**
         * Only initPosition and reverseLayout have setters, and interval comes in here. The other
         * fields always keep these defaults.
         */
        public Builder(Context context, int interval)
        {
            this.interval = interval;
            this.context = context;
            this.initPosition = 0;
            this.minScale = 0.8F;
            this.distanceFactor = 1;
            startAlpha = defaultStartAlpha;
            endAlpha = defaultEndAlpha;
            reverseLayout = false;
            maxVisibleItem = Integer.MAX_VALUE;
            maxRemoveOffset = -1;
        }

        public Builder setInitPosition(int initPosition)
        {
            this.initPosition = initPosition;
            return this;
        }

        public Builder setReverseLayout(boolean reverseLayout)
        {
            this.reverseLayout = reverseLayout;
            return this;
        }

    }


}
