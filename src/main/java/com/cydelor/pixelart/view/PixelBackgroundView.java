package com.cydelor.pixelart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.pixelart.bean.PixelInfo;
import com.cydelor.pixelart.util.AppConfig;
import com.cydelor.pixelart.util.PixelInfoCache;
import com.cydelor.pixelart.util.ScreenUtils;

import java.util.List;

/**
 * The whole picture on the share screens: every colourable cell of PixelInfoCache in its own
 * colour, drawn with the chosen effect shape. The bitmaps it makes for the exports are drawn at
 * the view's alpha, so they look as faint as the view does on screen.
 */
public class PixelBackgroundView extends View {
    private Bitmap effectBitmap;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private RectF cellRect = new RectF();

    public PixelBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEffectResourceId(int effectResourceId) {
        effectBitmap = BitmapFactory.decodeResource(getResources(), effectResourceId);
        invalidate();
    }

    /**
     * The background of the exported picture, at the view's size.
     */
    public Bitmap getFinalBitmap() {
        int size = getWidth() > 0 ? getWidth() : ScreenUtils.getScreenWidth(getContext());
        return createEffectBitmap(size, size);
    }

    /**
     * A new transparent bitmap of the picture, for the video frames.
     */
    public Bitmap createEffectBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        paint.setAlpha((int) (getAlpha() * 255));
        drawCells(new Canvas(bitmap), width, height);
        paint.setAlpha(255);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCells(canvas, getWidth(), getHeight());
    }

    private void drawCells(Canvas canvas, int width, int height) {
        List<PixelInfo> pixelInfos = PixelInfoCache.getPixelInfos();
        if (effectBitmap == null || pixelInfos.isEmpty()) {
            return;
        }
        int bitmapWidth = pixelInfos.get(0).getBitmapWidth();
        int bitmapHeight = pixelInfos.get(0).getBitmapHeight();
        // Square cells, the picture centred in the given size.
        float cell = Math.min((float) width / bitmapWidth, (float) height / bitmapHeight);
        float left = (width - cell * bitmapWidth) / 2;
        float top = (height - cell * bitmapHeight) / 2;
        for (PixelInfo pixelInfo : pixelInfos) {
            if (pixelInfo.getPixelSrcData() == AppConfig.blankColor) {
                continue;
            }
            int x = pixelInfo.getAddIndex() % bitmapWidth;
            int y = pixelInfo.getAddIndex() / bitmapWidth;
            cellRect.set(left + x * cell, top + y * cell, left + (x + 1) * cell, top + (y + 1) * cell);
            paint.setColorFilter(new PorterDuffColorFilter(pixelInfo.getPixelSrcData(), PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(effectBitmap, null, cellRect, paint);
        }
    }
}
