/*
 * Round colour swatch drawn on a canvas. setColor sets the fill colour and, for near-white
 * colours, a slightly darker outline paint. onDraw draws a ring plus an inner disc when the view
 * is selected, or a single smaller disc otherwise, and strokes the outline over the disc when one
 * exists. All sizes are in pixels, derived from the display density read in the constructor.
 */
package com.cydelor.pixelart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.pixelart.util.AppConfig;

public class PixelIndexView extends View {
    private Paint dotPaint;
    private Paint colorPaint;
    private Paint outlinePaint;
    private float density;
    private float inset = 5;

    public PixelIndexView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PixelIndexView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotPaint = new Paint();
        outlinePaint = new Paint();
        setClickable(true);
        density = context.getResources().getDisplayMetrics().density;
        // inset starts as 5 and is converted to pixels here, so this must follow the density read;
        // at density 2 it becomes 10px and both stroke widths are 4px.
        inset = density * inset;
        dotPaint.setAntiAlias(true);
        dotPaint.setStrokeWidth(2f * density);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(2f * density);
        outlinePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radii use half the width for both axes, so the view is assumed square. With a width of
        // 60 at density 2, the selected ring has radius 30 - 4 = 26 and the inner disc 30 - 10 =
        // 20, while the unselected disc has radius 30 - 4 - 10 = 16.
        if(isSelected()){
            dotPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - dotPaint.getStrokeWidth(), dotPaint);
            dotPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - inset, dotPaint);
            if (colorPaint != null){
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - inset, colorPaint);
            }
        }else{
            dotPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - dotPaint.getStrokeWidth() - inset, dotPaint);
            if (colorPaint != null){
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - dotPaint.getStrokeWidth() - inset, colorPaint);
            }
        }
    }

    public void setColor(int color){
        // The channels are unpacked from ARGB. alpha is only compared to zero below, and it is
        // zero exactly when the top byte of color is zero.
        int alpha = (color & 0xFF000000) >> 16;
        int red = (color & 0x00FF0000) >> 16;
        int green = (color & 0x0000FF00) >> 8;
        int blue = (color & 0x000000FF);
        // colorPaint is an outline for near-white colours only, cleared for any other. For
        // example, 0xFFFAFAFA gives an outline of 240,240,240 when the limit is at most 250.
        if (red >= AppConfig.nearWhiteLimit && green >= AppConfig.nearWhiteLimit && blue >= AppConfig.nearWhiteLimit){
            blue -= 10;
            int colorDiff = Color.argb(0xFF,red - 10,green - 10,blue);
            colorPaint = new Paint();
            colorPaint.setColor(colorDiff);
            colorPaint.setAntiAlias(true);
            colorPaint.setStrokeWidth(2f * density);
            colorPaint.setStyle(Paint.Style.STROKE);
        } else {
            colorPaint = null;
        }
        // A colour whose alpha byte is zero is drawn fully opaque instead of invisible.
        if (alpha == 0) {
            color = Color.argb(0xFF,red,green,blue);
        }
        dotPaint.setColor(color);
        outlinePaint.setColor(color);
        // invalidate makes the new paints appear on the next draw.
        invalidate();
    }
}
