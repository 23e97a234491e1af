/*
 * Builds a PixelGameView in an activity, gives it an 8 x 6 PNG made from ROWS, and plays the
 * colouring game on it with real touch events. setUp waits until the view has reported its
 * numbered palette and its first grid state. From then on, tests read results from what the
 * listener stored and from the static DrawPathCache and PixelInfoCache. Cells are numbered row by
 * row, index = y * 8 + x, so (7, 0) is cell 7 and (0, 1) is cell 8. Tools answers the bomb and
 * magic-wand callbacks of the foreground view.
 */
package com.cydelor.pixelart.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cydelor.pixelart.adapter.PixelIndexAdapter;

import com.cydelor.pixelart.bean.DrawPathBean;
import com.cydelor.pixelart.bean.PixelInfo;
import com.cydelor.pixelart.util.DrawPathCache;
import com.cydelor.pixelart.util.PixelInfoCache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import hk.pix.editer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The colouring game as PixelGameActivity joins it: a PixelGameView holding a PixelFgView, on an
 * 8 x 6 picture of three colours and white, 40 px a cell.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixelGameViewTest {
    private static final int A = 0xFFE53935;
    private static final int B = 0xFF1E88E5;
    private static final int C = 0xFF43A047;
    /**
     * Counting gives A 10 cells, B 22, C 8 and white (W) 8, 48 in all; white gets no number in the
     * palette.
     */
    private static final String[] ROWS = {
            "AABBBBBC",
            "CABWWBCC",
            "CCBWWBBC",
            "BBBBBBBB",
            "AAWWBBAA",
            "AAWWBBAC"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PixelGameView gameView;
    private View fgView;
    private List<PixelInfo> palette;
    /**
     * With filled, the last values reported by onGridChanged; both stay null until the first
     * report.
     */
    private HashSet<Integer> painted;
    private Boolean filled;
    private float[] scale;
    private Tools tools = new Tools();

    @Before
    public void setUp() throws Exception {
        // DrawPathCache is static, so it is cleared before the view is built to keep one test's
        // paint out of the next.
        DrawPathCache.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        gameView = new PixelGameView(activity, null);
        gameView.setListener(new PixelGameView.PixelGameListener() {
            @Override
            public void onPixelListReady(List<PixelInfo> list) {
                palette = list;
                // Colour 1, A, is selected as soon as the palette arrives, so taps without
                // select() paint in A.
                gameView.setSelectedPixelLatticeInfo(list.get(0));
            }

            @Override
            public void onScaleChanged(float scaleFactor, float scaleSize, float scaleUnit) {
                scale = new float[]{scaleFactor, scaleSize, scaleUnit};
            }

            @Override
            public void onGridChanged(boolean filled, HashSet<Integer> painted) {
                PixelGameViewTest.this.filled = filled;
                PixelGameViewTest.this.painted = painted;
            }
        });
        gameView.setBombCallback(tools);
        activity.setContentView(gameView);
        // Pixel i is row i / 8, column i % 8 of ROWS: i = 11 is row 1, column 3, a W, and becomes
        // white.
        int[] pixels = new int[48];
        for (int i = 0; i < 48; i++) {
            char c = ROWS[i / 8].charAt(i % 8);
            pixels[i] = c == 'A' ? A : c == 'B' ? B : c == 'C' ? C : Color.WHITE;
        }
        File picture = folder.newFile("picture.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(pixels, 8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        gameView.setBitmapPath(picture.getAbsolutePath());
        // Loading finishes asynchronously, so this polls for up to 500 x 10 ms, idling the main
        // looper each time, until both the palette and the grid state have arrived.
        for (int i = 0; i < 500 && (palette == null || filled == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The second child is the foreground view, whose top offset, scale and translation the
        // tests read.
        fgView = gameView.getChildAt(1);
    }

    /**
     * Idles the main looper so pending work and redraws are done, then draws the whole game view
     * into a bitmap of the same size.
     */
    private Bitmap frame() {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shot = Bitmap.createBitmap(gameView.getWidth(), gameView.getHeight(), Bitmap.Config.ARGB_8888);
        gameView.draw(new Canvas(shot));
        return shot;
    }

    private void touch(int action, float x, float y) {
        // Only y is shifted by the foreground view's top, so callers give y in picture pixels; x
        // is passed unchanged.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, fgView.getTop() + y, 0);
        gameView.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(int x, int y) {
        // Aims at the centre of cell (x, y) at 40 px a cell: (7, 0) becomes 300, 20.
        touch(MotionEvent.ACTION_DOWN, x * 40 + 20, y * 40 + 20);
        touch(MotionEvent.ACTION_UP, x * 40 + 20, y * 40 + 20);
        frame();
    }

    private void select(int colourNumber) {
        gameView.setSelectedPixelLatticeInfo(palette.get(colourNumber - 1));
    }

    /**
     * Checks that exactly these cells are painted and that each painted bean's colour is the
     * source colour of its cell, so a wrong colour fails here.
     */
    private void assertPainted(Integer... cells) {
        assertEquals(new HashSet<>(Arrays.asList(cells)), DrawPathCache.getAll().keySet());
        for (DrawPathBean bean : DrawPathCache.getAll().values()) {
            assertEquals(PixelInfoCache.getPixelInfos().get(bean.getAddIndex()).getPixelSrcData(), bean.getColor());
        }
    }

    @Test
    public void numbersTheColoursInOrderOfFirstAppearanceWithTheirCounts() {
        // Colours are numbered by first appearance: A at cell 0, B at cell 2, C at cell 7.
        int[] colours = {A, B, C};
        int[] counts = {10, 22, 8};
        assertEquals(3, palette.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(colours[i], palette.get(i).getPixelSrcData());
            assertEquals(i + 1, palette.get(i).getPixelIndex());
            assertEquals(counts[i], palette.get(i).getTotalNum());
        }
        assertEquals(48, PixelInfoCache.getPixelInfos().size());
        // Cell 17 is (1, 2), a C, so it carries number 3.
        assertEquals(3, PixelInfoCache.getPixelInfos().get(17).getPixelIndex());
        assertEquals(Color.WHITE, PixelInfoCache.getPixelInfos().get(11).getPixelSrcData());
        // At rest the factor is 0 and both sizes equal the 40 px cell.
        assertTrue(Arrays.equals(new float[]{0, 40, 40}, scale));
    }

    @Test
    public void aTapPaintsASecondTapClearsAndAWrongColourIsMarked() {
        select(3);
        tap(7, 0);
        Bitmap shot = frame();
        assertEquals(C, DrawPathCache.get(7).getColor());
        // The top-right cell is drawn in its colour over the grey background.
        assertEquals(C, shot.getPixel(7 * 40 + 20, fgView.getTop() + 20));
        tap(7, 0);
        assertFalse(DrawPathCache.contains(7));
        // Cell 0 is an A; painting it with colour 3 still stores the bean in C but marks it as an
        // error.
        tap(0, 0);
        assertEquals(C, DrawPathCache.get(0).getColor());
        assertTrue(DrawPathCache.get(0).isError());
    }

    @Test
    public void paintingEveryCellOfAColourReportsItDone() {
        assertTrue(filled);
        assertTrue(painted.isEmpty());
        select(3);
        gameView.setSingleFingerMode(false);
        // A drag over (6, 1) and (7, 1) paints both.
        touch(MotionEvent.ACTION_DOWN, 6 * 40 + 5, 60);
        // Both moves stay on row 1 (y 60 lies in 40..80): x 270 is still column 6 and x 300 is
        // column 7, so the drag covers cells 14 and 15.
        touch(MotionEvent.ACTION_MOVE, 6 * 40 + 30, 60);
        frame();
        touch(MotionEvent.ACTION_MOVE, 7 * 40 + 20, 60);
        frame();
        touch(MotionEvent.ACTION_UP, 7 * 40 + 20, 60);
        frame();
        tap(7, 0);
        tap(0, 1);
        tap(0, 2);
        tap(1, 2);
        tap(7, 2);
        // Seven of the eight C cells are done; the last is cell 47 at (7, 5), so colour 3 is not
        // reported yet.
        assertPainted(7, 8, 14, 15, 16, 17, 23);
        assertFalse(painted.contains(3));
        tap(7, 5);
        // Painting the eighth C turns filled false and reports colour 3 as finished.
        assertFalse(filled);
        assertEquals(new HashSet<>(Arrays.asList(3)), painted);
        // The palette ticks the colour.
        RecyclerView list = new RecyclerView(gameView.getContext());
        list.setLayoutManager(new LinearLayoutManager(gameView.getContext(), RecyclerView.HORIZONTAL, false));
        PixelIndexAdapter adapter = new PixelIndexAdapter();
        list.setAdapter(adapter);
        adapter.setPixelInfos(palette);
        adapter.setCompletedIndexes(painted);
        // Measuring and laying out at 320 by 60 gives the list real children to inspect: child 2
        // is colour 3, and child 0 shows number 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 60);
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.iv_complete).getVisibility());
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_pixel_index)).getText().toString());
    }

    @Test
    public void aSwatchIsDrawnOpaqueInItsColourWhateverItsAlpha() {
        PixelIndexView swatch = new PixelIndexView(gameView.getContext(), null);
        swatch.setColor(0x00123456);
        swatch.layout(0, 0, 90, 90);
        Bitmap drawn = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        swatch.draw(new Canvas(drawn));
        // The colour's alpha of 0x00 is dropped, and the centre pixel is drawn fully opaque.
        assertEquals(0xFF123456, drawn.getPixel(45, 45));
    }

    @Test
    public void aBombPaintsItsDiamondInTheRightColoursUpToTheEdges() {
        // hasBombs() answers from bombArmed, so this arms the bomb for the next tap, on cell 39 at
        // (7, 4).
        tools.bombArmed = true;
        tap(7, 4);
        // Each listed cell is painted in its own source colour, not the selected A.
        assertPainted(14, 15, 21, 22, 23, 28, 29, 30, 31, 36, 37, 38, 39, 44, 45, 46, 47);
        // Only onBombUsed lowers bombs, so the count going from 3 to 2 shows it was called once.
        assertEquals(2, tools.bombs);
        // A tap below the picture disarms.
        DrawPathCache.clear();
        // y 245 lies below the 240 px tall picture; only onNoBomb clears bombArmed, so the check
        // below shows that it was called.
        touch(MotionEvent.ACTION_DOWN, 100, 6 * 40 + 5);
        touch(MotionEvent.ACTION_UP, 100, 6 * 40 + 5);
        frame();
        assertFalse(tools.bombArmed);
        assertEquals(0, DrawPathCache.size());
    }

    @Test
    public void theMagicWandFillsTheConnectedCellsOfTheNumberUpToTheEdges() {
        // A magic count above 0 makes getMode() return 1 and isMagicSelected() true; each use
        // calls onMagicUsed, which takes one off.
        tools.magic = 3;
        tap(1, 1);
        // (1, 1) is cell 9, an A; its edge neighbours in A are cells 1 and 0, while 8 is C and 10
        // is B, so the fill stops there.
        assertPainted(0, 1, 9);
        DrawPathCache.clear();
        tap(0, 1);
        // (0, 1) is cell 8, a C; the fill reaches 16 below it and 17 beside that, even though
        // colour 1 is selected.
        assertPainted(8, 16, 17);
        DrawPathCache.clear();
        tap(7, 1);
        // From cell 15 the C region takes 7 above, 14 to the left and 23 below; 31 under that is
        // B.
        assertPainted(7, 14, 15, 23);
        assertEquals(0, tools.magic);
    }

    @Test
    public void savesItsImagesAndDrawDataAndLoadsTheDrawDataBackInOrder() throws Exception {
        // Cells 32, 1 and 46 are all A, the colour selected in setUp, painted in this order.
        tap(0, 4);
        tap(1, 0);
        tap(6, 5);
        String background = gameView.getPixelImagePath();
        // The background image path appears only after an asynchronous save, so this polls for up
        // to 500 x 10 ms.
        for (int i = 0; i < 500 && background == null; i++) {
            Thread.sleep(10);
            background = gameView.getPixelImagePath();
        }
        Bitmap saved = BitmapFactory.decodeFile(background);
        // The saved image keeps the picture's 8 : 6 proportions, whatever its pixel size.
        assertEquals(saved.getWidth() * 6, saved.getHeight() * 8);
        assertTrue(new File(gameView.getDrawPixelImagePath()).isFile());
        String data = gameView.getDrawPathDataPath();
        DrawPathCache.clear();
        gameView.setDrawPathPath(data);
        // Reloading the draw data gives back the cells in paint order, not in index order.
        assertEquals(Arrays.asList(32, 1, 46), new ArrayList<>(DrawPathCache.getAll().keySet()));
        // With no picture the activity still gets a path to stop waiting on.
        assertNotNull(new PixelGameView(gameView.getContext(), null).getPixelImagePath());
    }

    @Test
    public void scaleToMoveToSrcLocationAndMoveToTipPixelAnimateAroundTheCallback() {
        final List<String> calls = new ArrayList<>();
        PixelGameView.AnimationCallback callback = new PixelGameView.AnimationCallback() {
            @Override
            public void onAnimationStart() {
                calls.add("start");
            }

            @Override
            public void onAnimationEnd() {
                calls.add("end");
            }
        };
        // Scale to 2 over 300 ms; idling for 400 ms lets the animation finish, and the unit
        // becomes 40 x 2 = 80.
        gameView.scaleTo(2, 300, callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(Arrays.equals(new float[]{1, 40, 80}, scale));
        assertEquals(2f, fgView.getScaleX(), 0);
        gameView.moveToSrcLocation(callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(Arrays.equals(new float[]{0, 40, 40}, scale));
        assertEquals(0f, fgView.getTranslationY(), 0);
        // A tip zooms in full on the first cell of number 3, (7, 0), as far as the edges allow.
        gameView.moveToTipPixel(3, callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(-320f, fgView.getTranslationX(), 0);
        assertEquals(-fgView.getTop(), fgView.getTranslationY(), 10);
        // The callback sees a start and then an end for each of the three animations.
        assertEquals(Arrays.asList("start", "end", "start", "end", "start", "end"), calls);
    }

    /**
     * The bomb and magic wand as PixelGameActivity keeps them.
     */
    private static class Tools implements PixelFgView.FunctionViewCallback {
        /**
         * The view learns whether the bomb is armed only through hasBombs().
         */
        boolean bombArmed;
        int bombs = 3;
        int magic;

        public boolean hasBombs() {
            return bombArmed;
        }

        public void onBombTriggered() {
        }

        public void onMagicUsed() {
            magic--;
        }

        public void onNoMagicLeft() {
        }

        public void onBombUsed() {
            bombs--;
        }

        public void onNoBomb() {
            bombArmed = false;
        }

        public int getBombCount() {
            return bombs;
        }

        /**
         * Returns 1 while magic charges remain, otherwise -1.
         */
        public int getMode() {
            return magic > 0 ? 1 : -1;
        }

        public boolean isMagicSelected() {
            return magic > 0;
        }
    }
}
