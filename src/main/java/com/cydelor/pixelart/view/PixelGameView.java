package com.cydelor.pixelart.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.cydelor.pixelart.bean.DrawPathBean;
import com.cydelor.pixelart.bean.PixelInfo;
import com.cydelor.pixelart.executor.AppExecutors;
import com.cydelor.pixelart.util.AppConfig;
import com.cydelor.pixelart.util.BitmapSaver;
import com.cydelor.pixelart.util.DrawPathCache;
import com.cydelor.pixelart.util.PixelInfoCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The colouring game: a light grey rendering of the picture under a PixelFgView, which draws the
 * cells and paints them. Both layers are as wide as this view and centred in it; zoom and pan are
 * view transforms on both. Touches reach PixelFgView as points in this view's frame, so the view
 * sits at window x 0.
 */
public class PixelGameView extends ViewGroup {

    private View backgroundLayer;
    private PixelFgView fgView;
    private PixelGameListener listener;
    /**
     * One entry per colour; entry i has colour number i + 1 and its cell count as totalNum.
     */
    private List<PixelInfo> palette;
    private int bitmapWidth;
    private int bitmapHeight;
    private Bitmap backgroundBitmap;
    private String backgroundCachePath;
    /**
     * Null only while a picture loads; "" when none could be loaded or saved.
     */
    private volatile String pixelImagePath = "";
    private boolean released;

    private float scale = 1;
    private float shiftX;
    private float shiftY;
    private ValueAnimator animator;

    /**
     * In single-finger mode one finger pans and a long press starts painting; otherwise one finger
     * paints. Two fingers always zoom and pan.
     */
    private boolean singleFingerMode = true;
    private ScaleGestureDetector scaleDetector;
    private int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private boolean gesture;
    private boolean painting;
    /**
     * A painted point waits for the frame that paints it; a drag that moves on meanwhile paints
     * its latest point in the next frame, so the point where it went down is kept.
     */
    private boolean paintLast;

    private Runnable longPress = new Runnable() {
        @Override
        public void run() {
            dragging = true;
            painting = true;
            paintAt(downX, downY, false);
        }
    };

    private PixelFgView.GridPaintListener gridPaintListener = new PixelFgView.GridPaintListener() {
        @Override
        public void onGridPainted(boolean firstDraw, HashMap<Integer, Integer> gridColorCount) {
            // Reported at the end of each painting frame: later redraws must not paint again.
            holdPaint();
            if (paintLast) {
                paintLast = false;
                paintAt(lastX, lastY, false);
            }
            HashSet<Integer> painted = new HashSet<>();
            for (PixelInfo colour : palette) {
                Integer count = gridColorCount.get(colour.getPixelSrcData());
                if (count != null && count >= colour.getTotalNum()) {
                    painted.add(colour.getPixelIndex());
                }
            }
            if (listener != null) {
                listener.onGridChanged(firstDraw, painted);
            }
        }
    };

    public PixelGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundLayer = new View(context);
        fgView = new PixelFgView(context);
        addView(backgroundLayer);
        addView(fgView);
        backgroundLayer.setPivotX(0);
        backgroundLayer.setPivotY(0);
        fgView.setPivotX(0);
        fgView.setPivotY(0);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), 0, null);
                return true;
            }
        });
    }

    public void setListener(PixelGameListener listener) {
        this.listener = listener;
    }

    public void setSelectedPixelLatticeInfo(PixelInfo pixelInfo) {
        holdPaint();
        fgView.setSelectedPixelInfo(pixelInfo);
    }

    public void setPixelGameState(PixelGameState pixelGameState) {
        fgView.setPixelGameState(pixelGameState);
    }

    public void setBackgroundCacheImagePath(String path) {
        backgroundCachePath = path;
    }

    public void setDrawPathPath(String path) {
        fgView.setDrawPathPath(path);
    }

    public void setBombCallback(PixelFgView.FunctionViewCallback callback) {
        fgView.setFunctionViewCallback(callback);
    }

    public void setSingleFingerMode(boolean singleFingerMode) {
        this.singleFingerMode = singleFingerMode;
    }

    /**
     * Loads the picture, a file for a path starting with "/", else an asset, off the UI thread:
     * numbers its cells and colours, then saves the background image whose path
     * getPixelImagePath returns.
     */
    public void setBitmapPath(final String path) {
        pixelImagePath = null;
        new AppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                String saved = backgroundCachePath != null && new File(backgroundCachePath).exists() ? backgroundCachePath : "";
                try {
                    Bitmap source = path.startsWith("/") ? BitmapFactory.decodeFile(path)
                            : BitmapFactory.decodeStream(getContext().getAssets().open(path));
                    if (source != null) {
                        Bitmap background = build(source);
                        if (saved.isEmpty()) {
                            saved = BitmapSaver.saveBitmap(background, getContext().getFilesDir() + "/bg_" + System.currentTimeMillis() + ".png");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    pixelImagePath = saved;
                }
            }
        });
    }

    /**
     * Builds one PixelInfo per pixel in row-major order, numbering the colours in order of first
     * appearance (white, AppConfig.blankColor, gets none), hands them to the UI thread, and
     * returns the background image: each cell a light grey of its colour's brightness.
     */
    private Bitmap build(Bitmap source) {
        final int width = source.getWidth();
        final int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        final LinkedHashMap<Integer, PixelInfo> colours = new LinkedHashMap<>();
        final List<PixelInfo> cells = new ArrayList<>(pixels.length);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            PixelInfo cell = new PixelInfo();
            cell.setAddIndex(i);
            cell.setPixelSrcData(color);
            cell.setBitmapWidth(width);
            cell.setBitmapHeight(height);
            cells.add(cell);
            if (color == AppConfig.blankColor) {
                continue;
            }
            // The first cell of a colour stands for it in the palette and counts its cells.
            PixelInfo colour = colours.get(color);
            if (colour == null) {
                colour = cell;
                cell.setPixelIndex(colours.size() + 1);
                cell.setPixelIndexStr(String.valueOf(colours.size() + 1));
                colours.put(color, cell);
            }
            colour.setTotalNum(colour.getTotalNum() + 1);
            cell.setPixelIndex(colour.getPixelIndex());
            cell.setPixelIndexStr(colour.getPixelIndexStr());
            int grey = 200 + (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 * 55 / 255;
            pixels[i] = Color.rgb(grey, grey, grey);
        }
        int cellPx = Math.max(1, AppConfig.screenWidth / 3 / width);
        final Bitmap background = Bitmap.createScaledBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888),
                width * cellPx, height * cellPx, false);
        post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                bitmapWidth = width;
                bitmapHeight = height;
                palette = new ArrayList<>(colours.values());
                // The share screens read the cells from PixelInfoCache; the fg view works on the
                // same list.
                PixelInfoCache.clearPixelInfos();
                PixelInfoCache.getPixelInfos().addAll(cells);
                fgView.setPixelInfoList(PixelInfoCache.getPixelInfos());
                fgView.setBitmapWidth(width);
                fgView.setBitmapHeight(height);
                backgroundBitmap = background;
                BitmapDrawable drawable = new BitmapDrawable(getResources(), background);
                drawable.setFilterBitmap(false);
                backgroundLayer.setBackground(drawable);
                fgView.setOnPaintGridListener(gridPaintListener);
                requestLayout();
                if (listener != null) {
                    listener.onPixelListReady(palette);
                }
            }
        });
        return background;
    }

    private int childHeight(int width) {
        return bitmapWidth > 0 ? width * bitmapHeight / bitmapWidth : width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = childHeight(width);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = childHeight(r - l);
        int top = Math.max(0, (b - t - height) / 2);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, top, r - l, top + height);
        }
        int[] location = new int[2];
        getLocationInWindow(location);
        fgView.setLocationOffset(location[1]);
        fgView.setParentHeight(b - t);
        reportScale();
    }

    private float baseCell() {
        return bitmapWidth > 0 ? 1f * getWidth() / bitmapWidth : 0;
    }

    /**
     * From 1 up to the scale at which a cell is AppConfig.cellSize on screen.
     */
    private float clampScale(float newScale) {
        float max = baseCell() > 0 ? AppConfig.cellSize / baseCell() : 1;
        return Math.max(1, Math.min(newScale, max));
    }

    /**
     * The shift that keeps content of the given size over the room, or centred when smaller.
     */
    private float clampShift(float shift, float content, int start, int room) {
        if (content <= room) {
            return (int) ((room - content) / 2) - start;
        }
        return Math.max(room - content - start, Math.min(-start, shift));
    }

    private void applyTransform(float newScale, float newShiftX, float newShiftY) {
        holdPaint();
        scale = clampScale(newScale);
        shiftX = clampShift(newShiftX, fgView.getWidth() * scale, 0, getWidth());
        shiftY = clampShift(newShiftY, fgView.getHeight() * scale, fgView.getTop(), getHeight());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(shiftX);
            child.setTranslationY(shiftY);
        }
        reportScale();
    }

    /**
     * scaleFactor runs from 0 unzoomed to 1 at full zoom, scaleSize is the unzoomed cell size and
     * scaleUnit the cell size now, both in px.
     */
    private void reportScale() {
        if (listener == null || baseCell() <= 0) {
            return;
        }
        float max = clampScale(Float.MAX_VALUE);
        listener.onScaleChanged(max > 1 ? (scale - 1) / (max - 1) : 0, baseCell(), baseCell() * scale);
    }

    /**
     * Zooms to newScale keeping the point (focusX, focusY) of this view in place.
     */
    private void zoomTo(float newScale, float focusX, float focusY, int duration, AnimationCallback callback) {
        float ratio = clampScale(newScale) / scale;
        float top = fgView.getTop();
        float toX = focusX - (focusX - shiftX) * ratio;
        float toY = focusY - top - (focusY - top - shiftY) * ratio;
        if (callback == null) {
            applyTransform(newScale, toX, toY);
        } else {
            animateTo(clampScale(newScale), toX, toY, duration, callback);
        }
    }

    private void animateTo(final float toScale, final float toX, final float toY, int duration, final AnimationCallback callback) {
        if (animator != null) {
            animator.cancel();
        }
        final float fromScale = scale;
        final float fromX = shiftX;
        final float fromY = shiftY;
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                applyTransform(fromScale + (toScale - fromScale) * f, fromX + (toX - fromX) * f, fromY + (toY - fromY) * f);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                callback.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The fg view redraws only on every third transform step.
                fgView.invalidate();
                callback.onAnimationEnd();
            }
        });
        animator.start();
    }

    /**
     * Zooms about the centre to scaleMultiple times the unzoomed cell size.
     */
    public void scaleTo(float scaleMultiple, int duration, AnimationCallback callback) {
        zoomTo(scaleMultiple, getWidth() / 2f, getHeight() / 2f, duration, callback);
    }

    public void moveToSrcLocation(AnimationCallback callback) {
        animateTo(1, 0, 0, 300, callback);
    }

    /**
     * Zooms in full on the first cell of colour number pixelIndex that is not yet painted right.
     */
    public void moveToTipPixel(int pixelIndex, AnimationCallback callback) {
        List<PixelInfo> cells = PixelInfoCache.getPixelInfos();
        for (int i = 0; i < cells.size(); i++) {
            PixelInfo cell = cells.get(i);
            DrawPathBean painted = DrawPathCache.get(cell.getAddIndex());
            if (cell.getPixelIndex() == pixelIndex && (painted == null || painted.getColor() != cell.getPixelSrcData())) {
                float toScale = clampScale(Float.MAX_VALUE);
                float cellSize = baseCell() * toScale;
                animateTo(toScale, getWidth() / 2f - (i % bitmapWidth + 0.5f) * cellSize,
                        getHeight() / 2f - fgView.getTop() - (i / bitmapWidth + 0.5f) * cellSize, 300, callback);
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmapWidth == 0 || (animator != null && animator.isRunning())) {
            return true;
        }
        scaleDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                dragging = false;
                gesture = false;
                painting = !singleFingerMode;
                paintLast = false;
                if (singleFingerMode) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                gesture = true;
                removeCallbacks(longPress);
                lastX = focus(event, true);
                lastY = focus(event, false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (gesture) {
                    x = focus(event, true);
                    y = focus(event, false);
                    applyTransform(scale, shiftX + x - lastX, shiftY + y - lastY);
                } else if (dragging || Math.hypot(x - downX, y - downY) > touchSlop) {
                    removeCallbacks(longPress);
                    if (!painting) {
                        applyTransform(scale, shiftX + x - lastX, shiftY + y - lastY);
                    } else if (!dragging) {
                        paintLast = true;
                        paintAt(downX, downY, false);
                    } else if (fgView.isDrawEnabled()) {
                        paintLast = true;
                    } else {
                        paintAt(x, y, false);
                    }
                    dragging = true;
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (gesture || dragging) {
                    // The last transform step may not have been drawn.
                    fgView.invalidate();
                } else {
                    paintAt(x, y, true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                fgView.invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The mean position of the pointers that stay down.
     */
    private float focus(MotionEvent event, boolean horizontal) {
        int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sum = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                sum += horizontal ? event.getX(i) : event.getY(i);
                count++;
            }
        }
        return sum / count;
    }

    /**
     * Paints at (x, y): a tap may erase and may drop a bomb or use the magic wand; a drag only
     * paints.
     */
    private void paintAt(float x, float y, boolean click) {
        fgView.setTouchPosition(x, y);
        fgView.setIsClick(click);
        fgView.setMoveEvent(!click);
        fgView.setDrawEnabled(true);
        fgView.invalidate();
    }

    /**
     * Redraws from now on paint nothing, drop no bomb and use no magic until the next paintAt.
     */
    private void holdPaint() {
        fgView.setMoveEvent(true);
        fgView.setDrawEnabled(false);
    }

    public String getPixelImagePath() {
        return pixelImagePath;
    }

    public String getDrawPixelImagePath() {
        return fgView.getDrawPixelImagePath();
    }

    public String getDrawPathDataPath() {
        return fgView.getDrawPathDataPath();
    }

    /**
     * Stops the animation, frees the background image and empties the cell list, which is
     * PixelInfoCache's.
     */
    public void clearGame() {
        released = true;
        if (animator != null) {
            animator.cancel();
        }
        removeCallbacks(longPress);
        backgroundLayer.setBackground(null);
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        fgView.clearAll();
    }

    public interface PixelGameListener {
        /**
         * The palette, on the UI thread: entry i is colour number i + 1.
         */
        void onPixelListReady(List<PixelInfo> list);

        void onScaleChanged(float scaleFactor, float scaleSize, float scaleUnit);

        /**
         * painted holds the numbers of the colours whose cells are all painted right; filled is
         * true for the report of the state the picture opened with.
         */
        void onGridChanged(boolean filled, HashSet<Integer> painted);
    }

    /**
     * Called around each animation of scaleTo, moveToSrcLocation and moveToTipPixel.
     */
    public interface AnimationCallback {
        void onAnimationStart();

        void onAnimationEnd();
    }
}
