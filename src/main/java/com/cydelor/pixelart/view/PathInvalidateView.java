package com.cydelor.pixelart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.pixelart.bean.DrawPathBean;
import com.cydelor.pixelart.util.AppConfig;
import com.cydelor.pixelart.util.DrawPathCache;
import com.cydelor.pixelart.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The painted cells of DrawPathCache, drawn with the chosen effect shape. It also makes the
 * exported picture and the frames of the video, which replay the painting in paint order.
 */
public class PathInvalidateView extends View {
    private Bitmap effectBitmap;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private RectF cellRect = new RectF();

    public PathInvalidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEffectResourceId(int effectResourceId) {
        effectBitmap = BitmapFactory.decodeResource(getResources(), effectResourceId);
        invalidate();
    }

    /**
     * The side of the exported picture and of the video: the view's width, a multiple of 16 as
     * the video encoder wants.
     */
    public int getPathBitmapSize() {
        int size = getWidth() > 0 ? getWidth() : ScreenUtils.getScreenWidth(getContext());
        return size - size % 16;
    }

    /**
     * A new opaque picture: white, the background when one is given, then the painted cells.
     */
    public Bitmap createPathBitmap(Bitmap background) {
        int size = getPathBitmapSize();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = startFrame(bitmap, background);
        for (DrawPathBean bean : DrawPathCache.getAll().values()) {
            drawCell(canvas, bean, size);
        }
        return bitmap;
    }

    /**
     * On a worker thread: one frame a painted cell, each showing one cell more in paint order over
     * the background when one is given. The frame bitmap is reused, so a listener copies what it
     * keeps.
     */
    public void renderFrames(final Bitmap background, final FrameListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                int size = getPathBitmapSize();
                List<DrawPathBean> beans = new ArrayList<>(DrawPathCache.getAll().values());
                Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = startFrame(frame, background);
                for (int i = 0; i < beans.size(); i++) {
                    drawCell(canvas, beans.get(i), size);
                    listener.onFrame(frame);
                    listener.onProgress((i + 1) / (float) beans.size());
                }
                frame.recycle();
                listener.onFinish();
            }
        }, "PathFrames").start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (DrawPathBean bean : DrawPathCache.getAll().values()) {
            drawCell(canvas, bean, Math.min(getWidth(), getHeight()));
        }
    }

    private Canvas startFrame(Bitmap bitmap, Bitmap background) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(AppConfig.blankColor);
        if (background != null) {
            canvas.drawBitmap(background, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        }
        return canvas;
    }

    /**
     * Square cells, the picture centred in the size, as PixelBackgroundView lays them out. A wrong
     * colour is drawn half transparent, as on the colouring screen.
     */
    private synchronized void drawCell(Canvas canvas, DrawPathBean bean, int size) {
        if (effectBitmap == null) {
            return;
        }
        int bitmapWidth = bean.getBitmapWidth();
        int bitmapHeight = bean.getBitmapHeight();
        float cell = Math.min((float) size / bitmapWidth, (float) size / bitmapHeight);
        float left = (size - cell * bitmapWidth) / 2;
        float top = (size - cell * bitmapHeight) / 2;
        int x = bean.getAddIndex() % bitmapWidth;
        int y = bean.getAddIndex() / bitmapWidth;
        cellRect.set(left + x * cell, top + y * cell, left + (x + 1) * cell, top + (y + 1) * cell);
        paint.setColorFilter(new PorterDuffColorFilter(bean.getColor(), PorterDuff.Mode.SRC_IN));
        paint.setAlpha(bean.isError() ? 126 : 255);
        canvas.drawBitmap(effectBitmap, null, cellRect, paint);
    }

    public interface FrameListener {
        void onFrame(Bitmap bitmap);

        void onStart();

        void onProgress(float progress);

        void onFinish();
    }
}
