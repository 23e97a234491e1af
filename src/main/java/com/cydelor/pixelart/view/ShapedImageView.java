/*
 * Image view that can clip its drawn content to a rounded shape. readAttributes takes the shape
 * type and radius from XML and prepares a paint that, with DST_IN blending, keeps only the pixels
 * it covers. onLayout builds and sizes a RoundRectShape from the measured size. onDraw draws the
 * image and then paints that shape over it for shape types 1 and 2, while type 0 draws the image
 * unclipped.
 */
package com.cydelor.pixelart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

import number.color.sandbox.R;

public class ShapedImageView extends AppCompatImageView {

    private int shapeType = 0;
    private float cornerRadius = 0;
    private Paint maskPaint;

    private Shape maskShape;
    private boolean needsLayout;

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // A hardware layer gives the view its own offscreen buffer, so DST_IN removes only this
        // view's pixels and leaves what lies behind it untouched.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ShapedImageView);
            // index 1: shape type, index 0: corner radius
            shapeType = array.getInt(R.styleable.ShapedImageView_shape, 0);
            cornerRadius = array.getDimension(R.styleable.ShapedImageView_radius, 0);
            array.recycle();
        }
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setFilterBitmap(true);
        // Under DST_IN only the mask's alpha matters, and opaque black keeps the image fully
        // inside the shape and removes it outside.
        maskPaint.setColor(0xFF000000);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // needsLayout forces a rebuild even when the bounds did not change.
        if (changed || needsLayout) {
            needsLayout = false;
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            switch (shapeType) {
                // shape type 2 is a circle: radius is half the shorter side
                case 2:
                    cornerRadius = Math.min(w, h) / 2.f;
                    break;
            }
            // A zero radius builds a shape only on the first layout, giving square corners. After
            // that, a zero radius keeps the previous shape and just resizes it. For shape type 2,
            // a 100 x 60 view gets radius 30, which is a full circle only when the view is square.
            if (maskShape == null || cornerRadius != 0) {
                float[] roundRects = new float[8];
                Arrays.fill(roundRects, cornerRadius);
                maskShape = new RoundRectShape(roundRects, null, null);
            }
            // resize must follow any new shape so that its drawing bounds match the view.
            maskShape.resize(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (shapeType) {
            case 1:
            case 2:
                if (maskShape != null) {
                    // The mask is drawn after super.onDraw so that it cuts the image already on
                    // the canvas.
                    maskShape.draw(canvas, maskPaint);
                }
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
