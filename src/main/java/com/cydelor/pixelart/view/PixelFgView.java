/*
 * Draws the tappable color-by-number grid over a picture and turns taps into writes to the shared
 * DrawPathCache, which is keyed by each cell's add index. A caller supplies the cell list, bitmap
 * size, window offset, touch point and selected color, then enables drawing and invalidates.
 * onDraw maps the touch to a cell and applies a bomb, a connected-region fill, or a single paint
 * or erase; it then redraws only the visible cells. After an enabled draw it counts cache entries
 * per color and reports the counts to the GridPaintListener. Scaling and translating switch
 * drawing off, so zoom and pan frames only repaint. The same cache drives the PNG preview and the
 * object save and load.
 */
package com.cydelor.pixelart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.pixelart.bean.BombBean;
import com.cydelor.pixelart.bean.DrawPathBean;
import com.cydelor.pixelart.bean.PixelInfo;
import com.cydelor.pixelart.util.AppConfig;
import com.cydelor.pixelart.util.AppUtils;
import com.cydelor.pixelart.util.BitmapSaver;
import com.cydelor.pixelart.util.DrawPathCache;
import com.cydelor.pixelart.util.PrefsUtil;
import com.cydelor.pixelart.util.SpKeys;

import hk.pix.editer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PixelFgView extends View {

    /**
     * When true, the next onDraw treats the stored touch point as a tap on a cell. setScaleX,
     * setTranslationX and setSelectedPixelInfo all reset it to false.
     */
    private boolean drawEnabled;
    /**
     * Cells in row-major order, bitmapWidth per row. A pixelSrcData of -1 marks a cell that can
     * never be colored. The list is held by reference, so clearAll empties the caller's list as
     * well.
     */
    private List<PixelInfo> pixelInfoList = null;
    /**
     * The color the user paints with. A single tap writes nothing while this is null, and
     * uncolored cells with the same number get the highlight fill.
     */
    private PixelInfo selectedPixelInfo;
    private Paint strokePaint;
    private Paint textPaint;
    private Paint fillPaint;
    /**
     * Follows the view's scaleX through setScaleX. It multiplies the unscaled cell size to give
     * the on-screen cell size used to hit-test the touch.
     */
    private float scaleMultiple = 1;
    /**
     * Starts at 2 and is multiplied by screen density in the constructor. onDraw then sets the
     * text size to half a cell on every frame.
     */
    private float textBaseSize = 2;
    private RectF cellRect = new RectF();
    //origin bitmap width
    private int bitmapWidth = 0;
    //origin bitmap height
    private int bitmapHeight = 0;
    /**
     * Touch point in window coordinates, the same space as locationX and locationY after the
     * offset.
     */
    private float touchX;
    private float touchY;
    /**
     * Subtracted from the view's window Y, so touch and view location share one origin.
     */
    private int locationOffset;
    private GridPaintListener gridPaintListener;

    //parent view height
    private int parentHeight;
    /**
     * The view's top-left corner in touch coordinates, refreshed at the start of every onDraw.
     * Negative values mean whole rows or columns are off-screen, and the visible-range code skips
     * them.
     */
    private float locationX;
    private float locationY;
    private int[] locationInWindow = new int[2];
    /**
     * NORMAL writes colors into the cache; any other state removes the touched cells instead.
     */
    private PixelGameState pixelGameState = PixelGameState.NORMAL;
    /**
     * When set, tapping a cell that already holds the selected color erases it instead of writing
     * it again.
     */
    private boolean isClick;
    /**
     * Lets setScaleX and setTranslationX invalidate on only every third call. It wraps to 0 at
     * Long.MAX_VALUE.
     */
    private long frameCounter;
    /**
     * Maps a color to the number of cache entries in that color not flagged as errors. It is
     * handed to the listener by reference and cleared at the start of each draw.
     */
    private HashMap<Integer, Integer> gridColorCount = new HashMap<>();
    /**
     * Set through setMoveEvent. While true, bombs and the magic fill are skipped, but the
     * single-cell paint branch can still run.
     */
    private boolean isMoving = false;
    private int highlightColor;

    private FunctionViewCallback functionViewCallback;
    private boolean bombJustCleared = false;

    private Point lastMovePoint = null;

    public PixelFgView(Context context) {
        this(context, null);
    }

    public PixelFgView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the three paints once. onDraw changes their alpha, width, color and text size per
     * frame instead of allocating new ones.
     */
    public PixelFgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(1);
        strokePaint.setStyle(Paint.Style.STROKE);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        textBaseSize *= displayMetrics.density;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textBaseSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.MONOSPACE);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        highlightColor = Color.parseColor("#7FCCCCCC");
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private int toListIndex(int positionX, int positionY) {
        // Row-major: positionX + positionY * bitmapWidth. For example, on a 20 x 20 grid, cell (3,
        // 2) gives 3 + 40 = 43. A column outside the picture gives an index past the list, so it
        // never wraps into a neighbouring row. Taps, bombs and the magic wand look cells up here.
        if (positionX < 0 || positionX >= bitmapWidth) {
            // Returning the size rather than a negative value means callers reject such a column
            // with the same size check they use for rows past the bottom. A negative row still
            // gives a negative index, so callers also check for values below zero.
            return pixelInfoList.size();
        }
        return positionX + positionY * bitmapWidth;
    }

    // Collects all cells connected to the touched cell that share its source color
    private List<BombBean> findConnectedBombs(int positionX, int positionY, float cellSize) {
        List<BombBean> result = new ArrayList<>();
        // The root keeps the raw touch point. Each neighbour's point is its parent's point moved
        // by one cell, and the cell is found by converting that point back to a column or row.
        BombBean rootBombBean = new BombBean(positionX, positionY, toListIndex(positionX, positionY));
        rootBombBean.setTouchX(touchX);
        rootBombBean.setTouchY(touchY);
        rootBombBean.setSearchDirection(0);
        // A root outside the list, such as a row above the picture that gives a negative index,
        // yields an empty result.
        if (rootBombBean.getListPosition() >= pixelInfoList.size() || rootBombBean.getListPosition() < 0) {
            return result;
        }
        result.add(rootBombBean);
        PixelInfo rootPixelInfo = pixelInfoList.get(rootBombBean.getListPosition());
        // Breadth-first search in which the list is both queue and result. It grows while it is
        // walked, and the loop ends once no new matching neighbour is added. contains relies on
        // BombBean.equals to filter cells already found.
        for (int i = 0; i < result.size(); i++) {
            BombBean bombBean = result.get(i);
            // With cellSize 30, locationX 0 and touch x 45, the cell is 1, the right probe is at x
            // 75 giving floor(75/30) = 2, and the left probe at 15 gives 0.
            float top = bombBean.getTouchY() - cellSize;
            float bottom = bombBean.getTouchY() + cellSize;
            float left = bombBean.getTouchX() - cellSize;
            float right = bombBean.getTouchX() + cellSize;
            int topY = (int) Math.floor((top - locationY) / cellSize);
            int bottomY = (int) Math.floor((bottom - locationY) / cellSize);
            int leftX = (int) Math.floor((left - locationX) / cellSize);
            int rightX = (int) Math.floor((right - locationX) / cellSize);
            // searchDirection records how a cell was reached: 1 up, 2 right, 3 down, 4 left, and 0
            // for the root. The step back toward the parent is skipped, so a cell reached by going
            // down (3) does not look up.
            if (3 != bombBean.getSearchDirection()) {
                int listIndex = toListIndex(bombBean.getPositionX(), topY);
                if (pixelInfoList.size() > listIndex && listIndex >= 0) {
                    PixelInfo pixelInfo = pixelInfoList.get(listIndex);
                    // Neighbours are matched against the root's source value, not the parent's, so
                    // the region is the connected area of the tapped number.
                    if (rootPixelInfo.getPixelSrcData() == pixelInfo.getPixelSrcData()) {
                        BombBean tempBombBean = new BombBean(bombBean.getPositionX(), topY, listIndex, bombBean.getTouchX(), top);
                        tempBombBean.setSearchDirection(1);
                        if (!result.contains(tempBombBean)) {
                            result.add(tempBombBean);
                        }
                    }
                }
            }
            if (4 != bombBean.getSearchDirection()) {
                int listIndex = toListIndex(rightX, bombBean.getPositionY());
                if (pixelInfoList.size() > listIndex && listIndex >= 0) {
                    PixelInfo pixelInfo = pixelInfoList.get(listIndex);
                    if (rootPixelInfo.getPixelSrcData() == pixelInfo.getPixelSrcData()) {
                        BombBean tempBombBean = new BombBean(rightX, bombBean.getPositionY(), listIndex, right, bombBean.getTouchY());
                        tempBombBean.setSearchDirection(2);
                        if (!result.contains(tempBombBean)) {
                            result.add(tempBombBean);
                        }
                    }
                }
            }
            if (1 != bombBean.getSearchDirection()) {
                int listIndex = toListIndex(bombBean.getPositionX(), bottomY);
                if (pixelInfoList.size() > listIndex && listIndex >= 0) {
                    PixelInfo pixelInfo = pixelInfoList.get(listIndex);
                    if (rootPixelInfo.getPixelSrcData() == pixelInfo.getPixelSrcData()) {
                        BombBean tempBombBean = new BombBean(bombBean.getPositionX(), bottomY, listIndex, bombBean.getTouchX(), bottom);
                        tempBombBean.setSearchDirection(3);
                        if (!result.contains(tempBombBean)) {
                            result.add(tempBombBean);
                        }
                    }
                }
            }
            if (2 != bombBean.getSearchDirection()) {
                int listIndex = toListIndex(leftX, bombBean.getPositionY());
                if (pixelInfoList.size() > listIndex && listIndex >= 0) {
                    PixelInfo pixelInfo = pixelInfoList.get(listIndex);
                    if (rootPixelInfo.getPixelSrcData() == pixelInfo.getPixelSrcData()) {
                        BombBean tempBombBean = new BombBean(leftX, bombBean.getPositionY(), listIndex, left, bombBean.getTouchY());
                        tempBombBean.setSearchDirection(4);
                        if (!result.contains(tempBombBean)) {
                            result.add(tempBombBean);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns 37 cells in rows of 3, 5, 7, 7, 7, 5 and 3 centred on the touched cell. Cells past
     * the picture stay in the list, and paintPixel later drops any cell with a negative coordinate
     * or an index at or past the list end.
     */
    private List<BombBean> getBombArea(int positionX, int positionY, float cellSize) {
        float distance2f = cellSize * 2;
        float distance3f = cellSize * 3;
        //up
        int up1 = (int) Math.floor(((touchY - cellSize) - locationY) / cellSize);
        int up2 = (int) Math.floor(((touchY - distance2f) - locationY) / cellSize);
        int up3 = (int) Math.floor(((touchY - distance3f) - locationY) / cellSize);
        //down
        int down1 = (int) Math.floor(((touchY + cellSize) - locationY) / cellSize);
        int down2 = (int) Math.floor(((touchY + distance2f) - locationY) / cellSize);
        int down3 = (int) Math.floor(((touchY + distance3f) - locationY) / cellSize);
        //right
        int right1 = (int) Math.floor(((touchX + cellSize) - locationX) / cellSize);
        int right2 = (int) Math.floor(((touchX + distance2f) - locationX) / cellSize);
        int right3 = (int) Math.floor(((touchX + distance3f) - locationX) / cellSize);
        //left
        int left1 = (int) Math.floor(((touchX - cellSize) - locationX) / cellSize);
        int left2 = (int) Math.floor(((touchX - distance2f) - locationX) / cellSize);
        int left3 = (int) Math.floor(((touchX - distance3f) - locationX) / cellSize);
        List<BombBean> result = new ArrayList<>();
        //middle
        result.add(new BombBean(positionX, positionY, toListIndex(positionX, positionY)));
        //center row
        result.add(new BombBean(left1, positionY, toListIndex(left1, positionY)));
        result.add(new BombBean(left2, positionY, toListIndex(left2, positionY)));
        result.add(new BombBean(left3, positionY, toListIndex(left3, positionY)));
        result.add(new BombBean(right1, positionY, toListIndex(right1, positionY)));
        result.add(new BombBean(right2, positionY, toListIndex(right2, positionY)));
        result.add(new BombBean(right3, positionY, toListIndex(right3, positionY)));
        //one row up
        result.add(new BombBean(positionX, up1, toListIndex(positionX, up1)));
        result.add(new BombBean(left1, up1, toListIndex(left1, up1)));
        result.add(new BombBean(left2, up1, toListIndex(left2, up1)));
        result.add(new BombBean(left3, up1, toListIndex(left3, up1)));
        result.add(new BombBean(right1, up1, toListIndex(right1, up1)));
        result.add(new BombBean(right2, up1, toListIndex(right2, up1)));
        result.add(new BombBean(right3, up1, toListIndex(right3, up1)));
        //two and three rows up
        result.add(new BombBean(positionX, up2, toListIndex(positionX, up2)));
        result.add(new BombBean(left1, up2, toListIndex(left1, up2)));
        result.add(new BombBean(left2, up2, toListIndex(left2, up2)));
        result.add(new BombBean(right1, up2, toListIndex(right1, up2)));
        result.add(new BombBean(right2, up2, toListIndex(right2, up2)));
        result.add(new BombBean(positionX, up3, toListIndex(positionX, up3)));
        result.add(new BombBean(left1, up3, toListIndex(left1, up3)));
        result.add(new BombBean(right1, up3, toListIndex(right1, up3)));
        //one row down
        result.add(new BombBean(positionX, down1, toListIndex(positionX, down1)));
        result.add(new BombBean(left1, down1, toListIndex(left1, down1)));
        result.add(new BombBean(left2, down1, toListIndex(left2, down1)));
        result.add(new BombBean(left3, down1, toListIndex(left3, down1)));
        result.add(new BombBean(right1, down1, toListIndex(right1, down1)));
        result.add(new BombBean(right2, down1, toListIndex(right2, down1)));
        result.add(new BombBean(right3, down1, toListIndex(right3, down1)));
        //two rows down
        result.add(new BombBean(positionX, down2, toListIndex(positionX, down2)));
        result.add(new BombBean(left1, down2, toListIndex(left1, down2)));
        result.add(new BombBean(left2, down2, toListIndex(left2, down2)));
        result.add(new BombBean(right1, down2, toListIndex(right1, down2)));
        result.add(new BombBean(right2, down2, toListIndex(right2, down2)));
        //three rows down
        result.add(new BombBean(positionX, down3, toListIndex(positionX, down3)));
        result.add(new BombBean(left1, down3, toListIndex(left1, down3)));
        result.add(new BombBean(right1, down3, toListIndex(right1, down3)));
        return result;
    }

    private void paintBomb(BombBean bombBean) {
        paintPixel(bombBean.getPositionX(), bombBean.getPositionY(), bombBean.getListPosition());
    }

    /**
     * Follows the same write rule as a single tap, but the color written is the cell's own source
     * color, so bomb and magic cells always land correct. Outside NORMAL state the cell is removed
     * instead. Cells with -1 are never touched.
     */
    private void paintPixel(int x, int y, int index) {
        if (x >= 0 && y >= 0 && index < pixelInfoList.size()) {
            PixelInfo tempPixelInfo = pixelInfoList.get(index);
            if (tempPixelInfo.getPixelSrcData() != -1) {
                if (pixelGameState == PixelGameState.NORMAL) {
                    DrawPathBean tempDrawPathBean = new DrawPathBean();
                    tempDrawPathBean.setPositionX(x);
                    tempDrawPathBean.setPositionY(y);
                    tempDrawPathBean.setColor(tempPixelInfo.getPixelSrcData());
                    tempDrawPathBean.setPositionList(index);
                    tempDrawPathBean.setAddIndex(tempPixelInfo.getAddIndex());
                    tempDrawPathBean.setBitmapHeight(bitmapHeight);
                    tempDrawPathBean.setBitmapWidth(bitmapWidth);
                    DrawPathCache.put(tempPixelInfo.getAddIndex(), tempDrawPathBean);
                } else {
                    DrawPathCache.remove(tempPixelInfo.getAddIndex());
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until both the picture and the view have a size, which also keeps the
        // cell-size division below from using a zero bitmapWidth.
        if (bitmapWidth <= 0 || bitmapHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        long startPaintTime = System.currentTimeMillis();

        // The location is read on every frame because pan and zoom move the view, and the touch
        // must be compared in the same window space.
        getLocationInWindow(locationInWindow);
        locationX = locationInWindow[0];
        locationY = locationInWindow[1] - locationOffset;
        canvas.save();

        // canvasCellSize is a cell in the view's own unscaled coordinates and is used for drawing,
        // because the view's scale is applied to the rendered result. finalCellSize is the
        // on-screen size and is used to hit-test the touch. Width 600, 30 columns and scale 2 give
        // 20, 40 and a text size of 10.
        float canvasCellSize = 1f * getWidth() / bitmapWidth;
        float finalCellSize = canvasCellSize * scaleMultiple;
        float textSize = canvasCellSize / 2;

        // grid lines and numbers fade in as the view is zoomed in
        float zoomProgress = (finalCellSize - canvasCellSize) / (AppConfig.cellSize - canvasCellSize);
        // zoomProgress is 0 at the unzoomed cell size and 1 when finalCellSize reaches
        // AppConfig.cellSize. With the clamp below, alpha is 0 up to zoomProgress = scaleRatio - 0.1
        // and reaches 255 at scaleRatio + 0.233, because (0.333 + 0.1 - 0.1) * 3 = 1.
        float alphaRatio = (zoomProgress - AppConfig.scaleRatio + 0.1f) * 3;

        if (alphaRatio < 0) alphaRatio = 0;
        if (alphaRatio > 1) alphaRatio = 1;
        int finalAlpha = (int) (alphaRatio * 255);
        BZLogUtil.d("bz_PixelFgView", "finalAlpha=" + finalAlpha + " scaleMultiple=" + scaleMultiple);

        strokePaint.setAlpha(finalAlpha);

        textPaint.setAlpha(finalAlpha);

        fillPaint.setAlpha(finalAlpha);
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        // Dividing the width by the scale keeps outlines about one screen pixel wide after
        // zooming; scale 4 gives 0.25.
        if (scaleMultiple > 1) {
            strokePaint.setStrokeWidth(1 / scaleMultiple);
        } else {
            strokePaint.setStrokeWidth(1f);
        }

        // With touchX 250, locationX 10 and finalCellSize 40, the column is floor(240/40) = 6.
        // floor is used rather than an int cast so that a touch just left of or above the grid
        // becomes -1 instead of 0, and the checks below reject it.
        int positionX = (int) Math.floor((touchX - locationX) / finalCellSize);
        int positionY = (int) Math.floor((touchY - locationY) / finalCellSize);

        Log.d("bz_PixelFgView", "----positionX---- " + positionX);
        Log.d("bz_PixelFgView", "----positionY---- " + positionY);
        Log.d("bz_PixelFgView", "-----scaleMultiple---- " + scaleMultiple);

        // When bombs are on but none are left, the callback is told through triggerBomb. The cell
        // is set to -1 so that no branch below writes anything for this touch.
        if (isBombAvailable() && getBombCount() <= 0 && drawEnabled) {
            triggerBomb();
            bombJustCleared = true;
            positionX = -1;
            positionY = -1;
        }

        // Bomb branch: it needs a stopped gesture, bombs on, a positive count and a non-negative
        // cell.
        if (!isMoving() && !bombJustCleared && (getBombCount() > 0) && isBombAvailable() && 0 <= positionX && 0 <= positionY) {
            int listPosition = toListIndex(positionX, positionY);
            // A column or row past the picture reports onNoBomb through onBombExhausted instead of
            // painting.
            if (listPosition >= pixelInfoList.size()) {
                onBombExhausted();
            } else {
                PixelInfo pixelInfo = pixelInfoList.get(listPosition);
                if (-1 == pixelInfo.getPixelSrcData()) {
                    ToastUtil.showToast(getContext(), R.string.str_invalid_area_please_tap_the_number_that_should_be_colored);
                } else {
                    // Every pattern cell is written with its own color, and then applyBombs calls
                    // onBombUsed once for this tap.
                    List<BombBean> bombBeans = getBombArea(positionX, positionY, finalCellSize);
                    for (int i = 0; i < bombBeans.size(); i++) {
                        paintBomb(bombBeans.get(i));
                    }
                    applyBombs();
                }
            }
        } else {
            // getMode(): 1 fills the connected same-number region, 0 tells the callback that no
            // magic is left, and -1 means no tool is active.
            if (!isMoving() && functionViewCallback != null && functionViewCallback.getMode() != -1
                    && positionX >= 0 && positionY >= 0) {
                if (functionViewCallback.getMode() == 1) {
                    int listPosition = toListIndex(positionX, positionY);
                    if (listPosition < pixelInfoList.size() && listPosition >= 0) {
                        PixelInfo pixelInfo = pixelInfoList.get(listPosition);
                        if (-1 == pixelInfo.getPixelSrcData()) {
                            ToastUtil.showToast(getContext(), R.string.str_invalid_area_please_tap_the_number_that_should_be_colored);
                        } else {
                            List<BombBean> bombBeans = findConnectedBombs(positionX, positionY, finalCellSize);
                            for (int i = 0; i < bombBeans.size(); i++) {
                                paintBomb(bombBeans.get(i));
                            }
                            // onMagicUsed fires only if at least one cell was found.
                            if (bombBeans.size() > 0) {
                                functionViewCallback.onMagicUsed();
                            }
                        }
                    }
                } else if (functionViewCallback.getMode() == 0) {
                    functionViewCallback.onNoMagicLeft();
                }
            } else {
                // Plain-paint branch. It writes only when drawing is enabled, so frames caused by
                // zoom, pan or a color change never paint.
                bombJustCleared = false;
                if (positionX >= 0 && positionY >= 0 && drawEnabled) {
                    int listPosition = toListIndex(positionX, positionY);

                    if (listPosition < pixelInfoList.size()) {
                        PixelInfo tempPixelInfo = pixelInfoList.get(listPosition);
                        if (tempPixelInfo.getPixelSrcData() != -1) {
                            if (pixelGameState == PixelGameState.NORMAL) {
                                if (selectedPixelInfo != null) {
                                    // With isClick set, tapping a cell that already holds the
                                    // selected color toggles it off. Otherwise the cell gets the
                                    // selected color even when that is not its number, and the
                                    // drawing loop below then flags it as an error.
                                    if (isClick && DrawPathCache.contains(tempPixelInfo.getAddIndex()) && DrawPathCache.get(tempPixelInfo.getAddIndex()).getColor() == selectedPixelInfo.getPixelSrcData()) {
                                        DrawPathCache.remove(tempPixelInfo.getAddIndex());
                                    } else {
                                        DrawPathBean tempDrawPathBean = new DrawPathBean();
                                        tempDrawPathBean.setPositionX(positionX);
                                        tempDrawPathBean.setPositionY(positionY);
                                        tempDrawPathBean.setColor(selectedPixelInfo.getPixelSrcData());
                                        tempDrawPathBean.setPositionList(listPosition);
                                        tempDrawPathBean.setAddIndex(tempPixelInfo.getAddIndex());
                                        tempDrawPathBean.setBitmapHeight(bitmapHeight);
                                        tempDrawPathBean.setBitmapWidth(bitmapWidth);
                                        DrawPathCache.put(tempPixelInfo.getAddIndex(), tempDrawPathBean);
                                    }
                                }
                            } else {
                                // In any state other than NORMAL, the touched cell is removed from
                                // the cache.
                                DrawPathCache.remove(tempPixelInfo.getAddIndex());
                            }
                        }
                    }
                }
            }
        }

        // Dividing the negative offset by the cell size gives how many whole rows are hidden.
        // locationY -130 with 40-pixel cells skips floor(3.25) = 3 rows.
        int locationStartY;
        if (locationY < 0) {
            locationStartY = (int) Math.floor(Math.abs(locationY / finalCellSize));
        } else {
            locationStartY = 0;
        }

        int locationStartX;
        if (locationX < 0) {
            locationStartX = (int) Math.floor(Math.abs(locationX / finalCellSize));
        } else {
            locationStartX = 0;
        }

        //get start grid
        int startGridX = locationStartX;
        int startGridY = locationStartY;

        //get end grid
        float visibleHeight = getWidth();
        visibleHeight = Math.min(parentHeight, visibleHeight * scaleMultiple - Math.abs(locationY));
        if (locationY > 0) {
            visibleHeight += locationY;
        }

        // One extra row is added when the edge falls inside a cell. Adding the hidden rows plus
        // one makes endGridY an absolute row bound, not a count.
        int endGridY = (int) Math.ceil(visibleHeight / finalCellSize);
        if ((locationY % finalCellSize) != 0) {
            endGridY = endGridY + 1;
        }
        endGridY = endGridY + (startGridY + 1);

        // Works like the height, but endGridX stays a count of columns per row, because startGridX
        // minus locationStartX is zero.
        float visibleWidth = Math.min(getWidth(), getWidth() * scaleMultiple - Math.abs(locationX));
        int endGridX = (int) Math.ceil(visibleWidth / finalCellSize);
        if ((locationX % finalCellSize) != 0) {
            endGridX = endGridX + 1;
        }
        endGridX = endGridX + startGridX - locationStartX;

        //get origin location
        int originGridX = locationStartX;
        int originGridY = startGridY;
        int totalCount = (endGridY - originGridY) * endGridX;

        // Starting one row above the first visible row covers a partly shown top row; the start is
        // clamped at row 0.
        int gridY = originGridY - 1;
        if (gridY < 0) {
            gridY = 0;
        }

        gridColorCount.clear();
        int gridX = originGridX;
        // walk the visible cells row by row
        for (int i = 0; i < totalCount; i++) {
            // The walk stops at the first index outside the list, which ends it at the bottom of
            // the picture.
            int listPosition = bitmapWidth * gridY + gridX;
            if (listPosition < 0 || listPosition >= pixelInfoList.size()) {
                break;
            }
            PixelInfo tempPixelInfo = pixelInfoList.get(listPosition);
            if (tempPixelInfo.getPixelSrcData() != -1) {
                // Cells in the cache are filled. Cells not in it show only their number and
                // outline, and only when zoomed in far enough.
                if (DrawPathCache.contains(tempPixelInfo.getAddIndex())) {
                    DrawPathBean tempDrawPathBean = DrawPathCache.get(tempPixelInfo.getAddIndex());
                    fillPaint.setColor(tempDrawPathBean.getColor());
                    float cellLeft = gridX * canvasCellSize;
                    float cellTop = gridY * canvasCellSize;
                    // gridX is recomputed from i at the end of each pass, so the ++ here only sets
                    // the rect's right edge.
                    cellRect.set(cellLeft, cellTop, ++gridX * canvasCellSize, (gridY + 1) * canvasCellSize);
                    // A wrong color is drawn at alpha 126 with its number showing through, and it
                    // is flagged as an error; a matching color is drawn opaque and unflagged. The
                    // flag lives on the cached bean and is read by the count below and by the
                    // preview.
                    if (tempPixelInfo.getPixelSrcData() != tempDrawPathBean.getColor()) {
                        //draw number
                        if (finalCellSize >= AppConfig.cellSize * (AppConfig.scaleRatio - 0.1)) {
                            // The baseline sits half a cell down and is centred using the font
                            // metrics. x is the cell's left edge plus half a cell, because the
                            // text paint is centre aligned.
                            float bottom = cellTop + textSize - fontMetrics.top / 2 - fontMetrics.bottom / 2;
                            canvas.drawText(tempPixelInfo.getPixelIndexStr(), cellLeft + textSize, bottom, textPaint);
                        }

                        fillPaint.setAlpha(126);
                        canvas.drawRect(cellRect, fillPaint);
                        tempDrawPathBean.setError(true);
                    } else {
                        fillPaint.setAlpha(255);
                        canvas.drawRect(cellRect, fillPaint);
                        tempDrawPathBean.setError(false);
                    }
                } else {
                    //draw number
                    if (finalCellSize >= AppConfig.cellSize * (AppConfig.scaleRatio - 0.1)) {
                        float textX = gridX * canvasCellSize;
                        float textY = gridY * canvasCellSize;
                        float bottom = textY + textSize - fontMetrics.top / 2 - fontMetrics.bottom / 2;
                        canvas.drawText(tempPixelInfo.getPixelIndexStr(), textX + textSize, bottom, textPaint);
                        cellRect.set(textX, textY, ++gridX * canvasCellSize, (gridY + 1) * canvasCellSize);
                        strokePaint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(cellRect, strokePaint);
                        // Uncolored cells carrying the selected number get a translucent fill on
                        // top of their outline.
                        if (selectedPixelInfo != null && selectedPixelInfo.getPixelSrcData() == tempPixelInfo.getPixelSrcData()) {
                            strokePaint.setStyle(Paint.Style.FILL);
                            strokePaint.setColor(highlightColor);
                            canvas.drawRect(cellRect, strokePaint);
                            // The outlines stay black, at this frame's alpha.
                            strokePaint.setColor(Color.BLACK);
                            strokePaint.setAlpha(finalAlpha);
                        }
                    }

                }
            }
            // The column is advanced by i modulo the row width, and the row steps down after each
            // full row. With endGridX 5, after i = 4 gridX returns to originGridX and gridY
            // increases.
            gridX = originGridX + ((i + 1) % endGridX);
            if ((i + 1) % endGridX == 0) {
                gridY++;
            }
        }

        canvas.restore();
        BZLogUtil.d("bz_PixelFgView", "绘制耗时=" + (System.currentTimeMillis() - startPaintTime));
        // Counts are built only after an enabled draw, so zoom, pan and color-change frames do not
        // notify the listener. The count covers every cached cell, but error flags are refreshed
        // only for the cells drawn this frame.
        if (drawEnabled) {
            for (Map.Entry<Integer, DrawPathBean> entry : DrawPathCache.getAll().entrySet()) {
                DrawPathBean tempDrawPathBean = entry.getValue();
                if (tempDrawPathBean.isError()) {
                    continue;
                }
                int colorCount = 0;
                if (gridColorCount.containsKey(tempDrawPathBean.getColor())) {
                    colorCount = gridColorCount.get(tempDrawPathBean.getColor());
                }
                gridColorCount.put(tempDrawPathBean.getColor(), ++colorCount);
            }
            if (gridPaintListener != null) {
                gridPaintListener.onGridPainted(false, gridColorCount);
            }
        }
    }

    public void setPixelInfoList(List<PixelInfo> picList) {
        // Stored by reference, not copied; clearAll later empties this same list.
        pixelInfoList = picList;
    }

    @Override
    public void setScaleX(float scaleX) {
        // A zoom frame turns tapping off, and scaleMultiple follows the new scale so hit testing
        // matches what is on screen. Only every third call invalidates.
        setDrawEnabled(false);
        super.setScaleX(scaleX);
        scaleMultiple = scaleX;
        if (frameCounter % 3 == 0) {
            invalidate();
        }
        frameCounter++;
        if (frameCounter >= Long.MAX_VALUE) {
            frameCounter = 0;
        }
    }

    @Override
    public void setTranslationX(float translationX) {
        // Works like setScaleX without changing scaleMultiple; panning is picked up through
        // getLocationInWindow in onDraw.
        setDrawEnabled(false);
        super.setTranslationX(translationX);
        if (frameCounter % 3 == 0) {
            invalidate();
        }
        frameCounter++;
        if (frameCounter >= Long.MAX_VALUE) {
            frameCounter = 0;
        }
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }

    public boolean isDrawEnabled() {
        return drawEnabled;
    }

    /**
     * Window coordinates, read by the next onDraw.
     */
    public void setTouchPosition(float x, float y) {
        this.touchX = x;
        this.touchY = y;
    }

    public void setLocationOffset(int locationOffset) {
        this.locationOffset = locationOffset;
    }

    /**
     * Caps the visible height that onDraw uses to decide how many rows to walk.
     */
    public void setParentHeight(int parentHeight) {
        this.parentHeight = parentHeight;
    }

    public void setSelectedPixelInfo(PixelInfo selectedPixelInfo) {
        // Turning drawing off before the repaint re-highlights cells for the new color without
        // painting at the last touch point.
        this.selectedPixelInfo = selectedPixelInfo;
        drawEnabled = false;
        invalidate();
    }

    public void setPixelGameState(PixelGameState pixelGameState) {
        this.pixelGameState = pixelGameState;
    }

    /**
     * Renders the cache as one square per cell on a square bitmap about a third of the screen
     * width. Screen width 1080 and 30 columns give 360/30 = 12 pixels per cell on a 360-pixel
     * bitmap. The method returns null when there is no list or the cache is empty.
     */
    public String getDrawPixelImagePath() {
        if (pixelInfoList == null || DrawPathCache.size() <= 0) {
            return null;
        }
        BZLogUtil.d("bz_PixelFgView", "---onDraw---");
        String previewImagePath = getContext().getFilesDir().getAbsolutePath() + "/" + "temp_" + System.currentTimeMillis() + ".png";
        Paint previewPaint = new Paint();
        previewPaint.setStyle(Paint.Style.FILL);
        previewPaint.setAntiAlias(true);
        long drawPreviewTime = System.currentTimeMillis();
        int previewImageSize = AppConfig.screenWidth / 3;
        int previewImageGrid = previewImageSize / bitmapWidth;
        int previewBitmapSize = bitmapWidth * previewImageGrid;
        Bitmap previewBitmap;
        // With more columns than preview pixels, each cell gets 0 pixels, so a blank bitmap of
        // previewImageSize is made and the zero-size rects draw nothing.
        if (previewBitmapSize > 0) {
            previewBitmap = Bitmap.createBitmap(previewBitmapSize, previewBitmapSize, Bitmap.Config.ARGB_8888);
        } else {
            previewBitmap = Bitmap.createBitmap(previewImageSize, previewImageSize, Bitmap.Config.ARGB_8888);
        }
        Canvas previewCanvas = new Canvas(previewBitmap);
        int validy = -1;
        for (int position = 0; position < pixelInfoList.size(); position++) {
            int validx = position % bitmapWidth;
            // validy starts at -1 and steps at the start of each row, so the first row is 0.
            if ((position % bitmapWidth == 0)) {
                validy++;
            }
            PixelInfo tempPixelInfo = pixelInfoList.get(position);
            // Cells of AppConfig.blankColor are skipped, and flagged cells are drawn at the same
            // half alpha used on screen.
            if (tempPixelInfo.getPixelSrcData() != AppConfig.blankColor && DrawPathCache.contains(tempPixelInfo.getAddIndex())) {
                DrawPathBean tempDrawPathBean = DrawPathCache.get(tempPixelInfo.getAddIndex());
                previewPaint.setColor(tempDrawPathBean.getColor());
                cellRect.set(validx * previewImageGrid, validy * previewImageGrid, (validx + 1) * previewImageGrid, (validy + 1) * previewImageGrid);
                previewPaint.setAlpha(tempDrawPathBean.isError() ? 126 : 255);
                previewCanvas.drawRect(cellRect, previewPaint);
            }
        }
        BZLogUtil.d("bz_PixelFgView", "---onDraw--- finish 耗时=" + (System.currentTimeMillis() - drawPreviewTime));
        // The path returned by BitmapSaver replaces the one built here, and the bitmap is recycled
        // once saved.
        previewImagePath = BitmapSaver.saveBitmap(previewBitmap, previewImagePath);
        previewBitmap.recycle();
        return previewImagePath;
    }

    /**
     * Empties the list passed to setPixelInfoList and the counts; DrawPathCache is not touched
     * here.
     */
    public void clearAll() {
        if (pixelInfoList != null) {
            pixelInfoList.clear();
        }
        if (gridColorCount != null) {
            gridColorCount.clear();
        }
        destroyDrawingCache();
    }

    public String getDrawPathDataPath() {
        // Writes the whole cache through AppUtils.saveObject to a timestamped file. It returns the
        // path it built, and whether the save succeeded is not checked here.
        String templateObjPath = getContext().getFilesDir().getAbsolutePath() + "/" + "obj_" + System.currentTimeMillis() + ".obj";
        AppUtils.saveObject(DrawPathCache.getAll(), templateObjPath);
        return templateObjPath;
    }

    public void setDrawPathPath(String drawPathPath) {
        try {
            // Loads a map written by getDrawPathDataPath. Only a non-empty map replaces the cache;
            // a failed load, an object of another type or an empty map leaves it unchanged, and a
            // failure only prints its stack trace.
            LinkedHashMap<Integer, DrawPathBean> tempDrawPathCacheLinkedHashMap = (LinkedHashMap<Integer, DrawPathBean>) AppUtils.loadObject(drawPathPath);
            if (tempDrawPathCacheLinkedHashMap != null && tempDrawPathCacheLinkedHashMap.size() > 0) {
                DrawPathCache.setAll(tempDrawPathCacheLinkedHashMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public void setOnPaintGridListener(GridPaintListener gridPaintListener) {
        this.gridPaintListener = gridPaintListener;
        // Posted to the view's message queue, so the first count runs after pending work and is
        // reported with firstDraw true; onDraw later reports with false.
        post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Integer, DrawPathBean> entry : DrawPathCache.getAll().entrySet()) {
                    DrawPathBean tempDrawPathBean = entry.getValue();
                    if (tempDrawPathBean.isError()) {
                        continue;
                    }
                    int colorCount = 0;
                    if (gridColorCount.containsKey(tempDrawPathBean.getColor())) {
                        colorCount = gridColorCount.get(tempDrawPathBean.getColor());
                    }
                    gridColorCount.put(tempDrawPathBean.getColor(), ++colorCount);
                }
                if (gridPaintListener != null) {
                    gridPaintListener.onGridPainted(true, gridColorCount);
                }
            }
        });
    }

    public void setIsClick(boolean isClick) {
        this.isClick = isClick;
    }

    public int getDrawDataHashCode() {
        // 0 for an empty cache. Otherwise it is Map.hashCode, the sum of each entry's hash, so it
        // changes with the keys and, through DrawPathBean.hashCode, with the values.
        return DrawPathCache.size() > 0 ? DrawPathCache.getAll().hashCode() : 0;
    }

    public boolean isBombAvailable() {
        return functionViewCallback != null && functionViewCallback.hasBombs();
    }

    /**
     * Without a callback, the count comes from preferences, defaulting to AppConfig.gridSpacing,
     * the default bomb count.
     */
    public int getBombCount() {
        if (functionViewCallback != null) {
            return functionViewCallback.getBombCount();
        }
        return PrefsUtil.getInt(SpKeys.Keys.userBomb, AppConfig.gridSpacing);
    }

    /**
     * This method and the two below only forward to the callback and do nothing when none is set.
     */
    public void triggerBomb() {
        if (functionViewCallback != null) {
            functionViewCallback.onBombTriggered();
        }
    }

    public void applyBombs() {
        if (functionViewCallback != null) {
            functionViewCallback.onBombUsed();
        }
    }

    public void onBombExhausted() {
        if (functionViewCallback != null) {
            functionViewCallback.onNoBomb();
        }
    }

    public boolean isMoving() {
        return isMoving;
    }

    public void setMoveEvent(boolean isMoving) {
        // Ending a move also clears lastMovePoint.
        this.isMoving = isMoving;
        if (!this.isMoving) {
            lastMovePoint = null;
        }
    }

    public void setFunctionViewCallback(FunctionViewCallback functionViewCallback) {
        this.functionViewCallback = functionViewCallback;
    }

    public Bitmap getGameBitmap() {
        // Building the drawing cache runs onDraw, so a pending touch with drawing enabled is
        // applied before the capture. The cache bitmap is copied before the cache is turned off.
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * onDraw relies on getMode() returning -1, 0 or 1, and on hasBombs/getBombCount for the bomb
     * branch.
     */
    public interface FunctionViewCallback {

        boolean hasBombs();

        void onBombTriggered();

        void onMagicUsed();

        void onNoMagicLeft();

        void onBombUsed();

        void onNoBomb();

        int getBombCount();

        int getMode();

        boolean isMagicSelected();
    }

    /**
     * firstDraw is true only for the count posted from setOnPaintGridListener. The map is this
     * view's own instance and is cleared on the next draw.
     */
    public interface GridPaintListener {
        void onGridPainted(boolean firstDraw, HashMap<Integer, Integer> gridColorCount);
    }
}
