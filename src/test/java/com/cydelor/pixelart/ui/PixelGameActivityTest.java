/*
 * Drives the colouring screen the way a user reaches it: StandInServer serves the catalogue,
 * MainActivity loads it, the test taps the picture with id 102 in row 2 of the home list, and
 * PixelGameActivity is built from the intent that tap started. Helpers turn cell coordinates into
 * touch events at cell centres on the cells layer. They also render the game view into a bitmap to
 * read pixels, and read counts from PrefsUtil. HomePresenter.pixelTypes and DrawPathCache are
 * static and shared with the app, so tests that reopen the screen empty DrawPathCache first and
 * count only what the reopened screen restores.
 */
package com.cydelor.pixelart.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.net.StandInServer;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.contract.PixelDataManager;
import com.cydelor.pixelart.ui.home.HomePresenter;
import com.cydelor.pixelart.ui.home.MainActivity;
import com.cydelor.pixelart.util.AppConfig;
import com.cydelor.pixelart.util.DrawPathCache;
import com.cydelor.pixelart.util.PrefsUtil;
import com.cydelor.pixelart.util.SpKeys;
import com.cydelor.pixelart.view.PixelGameView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import hk.pix.editer.R;

/**
 * The colouring screen as a tap on the home screen opens it: the Dog picture the stand-in serves,
 * 16 x 16 cells of one colour, 20 px a cell on a screen tall enough to show it whole.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h640dp")
public class PixelGameActivityTest {
    /**
     * The colour expected at the centre of any painted cell, since every cell of this picture has
     * this one colour.
     */
    private static final int DOG = 0xFF795548;
    /**
     * The home screen stays up for the whole test: open() taps its tiles, and later checks read
     * its lists.
     */
    private MainActivity main;
    /**
     * Controller of the current colouring screen; tests that reopen the screen destroy this one
     * first.
     */
    private ActivityController<PixelGameActivity> controller;
    private PixelGameActivity game;
    /**
     * The game view; its child 1 is the cells layer, whose top offsets every touch and pixel read.
     */
    private PixelGameView gameView;

    @Before
    public void openTheDogFromHome() throws Exception {
        StandInServer.start();
        Intent launcher = StandInServer.launcherIntent();
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Blocks until row 2 holds more than five pictures and the Dog's file is on disk, since
        // open() needs both the tile and the picture file.
        StandInServer.awaitMain(() -> HomePresenter.pixelTypes.get(2).getPixelBeans().size() > 5 && dog().getLocalPath() != null);
        open();
    }

    private static PixelBean dog() {
        // Row 2 is scanned for id 102; each entry is cast as it is checked, and null comes back if
        // the Dog is not there.
        for (Object bean : HomePresenter.pixelTypes.get(2).getPixelBeans()) {
            if (((PixelBean) bean).getId() == 102) {
                return (PixelBean) bean;
            }
        }
        return null;
    }

    /**
     * Taps the Dog's tile in the animals row (through the continue dialog once it has saved work)
     * and starts the colouring screen with the intent that yields.
     */
    private void open() throws Exception {
        RecyclerView rows = main.findViewById(R.id.rv_layout_main_content);
        // Row 2 is scrolled into view and the main looper drained, so its holder is laid out
        // before the children are searched.
        rows.scrollToPosition(2);
        idle();
        RecyclerView animals = null;
        // getChildAt counts laid-out children, not adapter positions, so each child's adapter
        // position is checked to find row 2.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAdapterPosition(rows.getChildAt(i)) == 2) {
                animals = rows.getChildAt(i).findViewById(R.id.rv_item_type_pixel);
            }
        }
        // The tile is matched by the bean stored as a tag on its iv_bg image under R.id.item, not
        // by its index.
        for (int i = 0; i < animals.getChildCount(); i++) {
            PixelBean bean = (PixelBean) animals.getChildAt(i).findViewById(R.id.iv_bg).getTag(R.id.item);
            if (bean != null && bean.getId() == 102) {
                animals.getChildAt(i).performClick();
            }
        }
        // A continue dialog appears only when the Dog already has saved work, as after a reopen;
        // tv_continue goes on with that work.
        Dialog saved = ShadowDialog.getLatestDialog();
        if (saved != null && saved.isShowing() && saved.findViewById(R.id.tv_continue) != null) {
            saved.findViewById(R.id.tv_continue).performClick();
        }
        // Robolectric records the started intent instead of launching it, so the game screen is
        // built from that intent through setup().
        Intent started = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(PixelGameActivity.class, started).setup();
        game = controller.get();
        gameView = game.findViewById(R.id.pixel_game_view);
        // Waits until the screen has its cell list and the view has its picture path, both of
        // which the taps and pixel reads need.
        StandInServer.awaitMain(() -> game.pixelInfoList != null && gameView.getPixelImagePath() != null);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due now, so posted layout, draw and
        // dialog work has happened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap frame() {
        // Pending work settles first; the whole game view is then drawn into a fresh bitmap, so
        // pixel coordinates are in game-view space.
        idle();
        Bitmap shot = Bitmap.createBitmap(gameView.getWidth(), gameView.getHeight(), Bitmap.Config.ARGB_8888);
        gameView.draw(new Canvas(shot));
        return shot;
    }

    /**
     * Taps a cell; the cells' layer paints it as it draws.
     */
    private void tap(int x, int y) {
        // Each cell is 20 px, so cell (3, 4) is touched at its centre, x 70 and y top + 90.
        View cells = gameView.getChildAt(1);
        // A DOWN and an UP at the same point make a tap; each event is recycled after dispatch.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x * 20 + 10, cells.getTop() + y * 20 + 10, 0);
            gameView.dispatchTouchEvent(event);
            event.recycle();
        }
        // Nothing reads this bitmap; only the draw call matters.
        cells.draw(new Canvas(Bitmap.createBitmap(cells.getWidth(), cells.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Presses at cell fromX of row y, moves one cell at a time to toX and lifts there, drawing a
     * frame after each event. For example, drag(2, 6, 3) touches x 50 to 130 on row 3, which are
     * cells 50 to 54.
     */
    private void drag(int fromX, int toX, int y) {
        int top = gameView.getChildAt(1).getTop();
        for (int x = fromX; x <= toX; x++) {
            int action = x == fromX ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(0, 0, action, x * 20 + 10, top + y * 20 + 10, 0);
            gameView.dispatchTouchEvent(event);
            event.recycle();
            frame();
        }
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX * 20 + 10, top + y * 20 + 10, 0);
        gameView.dispatchTouchEvent(up);
        up.recycle();
        frame();
    }

    /**
     * The latest dialog counts only while it is still showing; null means no dialog is open.
     */
    private Dialog shownDialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private int tips() {
        // The stored tip count, with AppConfig.maxColorCount used when nothing is stored yet.
        return PrefsUtil.getInt(SpKeys.Keys.userTips, AppConfig.maxColorCount);
    }

    @Test
    public void theGuideShowsAtTheFirstStartOnlyAndSkipOrATapShowsTheGameWithTheFirstColourChosen() throws Exception {
        // On this first start the guide is open, and the game's root view stays invisible behind
        // it.
        Dialog guide = shownDialog();
        assertEquals(View.INVISIBLE, game.findViewById(R.id.rl_root_view).getVisibility());
        guide.findViewById(R.id.tv_skip).performClick();
        idle();
        assertFalse(guide.isShowing());
        assertEquals(View.VISIBLE, game.findViewById(R.id.rl_root_view).getVisibility());
        // Cell (3, 4) comes out in the picture's colour, which shows the first palette colour was
        // already chosen.
        tap(3, 4);
        assertEquals(DOG, frame().getPixel(3 * 20 + 10, gameView.getChildAt(1).getTop() + 4 * 20 + 10));
        // Help shows it again; a tap on its last page closes it.
        game.findViewById(R.id.iv_help).performClick();
        guide = shownDialog();
        ViewPager pages = guide.findViewById(R.id.view_pager);
        // The guide has three pages; jumping to the last one without animation puts it in the
        // state that a tap can close.
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2, false);
        idle();
        // Which child holds the last page is not known by index, so every page view gets a DOWN
        // and an UP at (100, 100).
        for (int i = 0; i < pages.getChildCount(); i++) {
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(0, 0, action, 100, 100, 0);
                pages.getChildAt(i).dispatchTouchEvent(event);
                event.recycle();
            }
        }
        idle();
        assertFalse(guide.isShowing());
        // After a full teardown the screen is reopened, and the guide must not show again.
        controller.pause().stop().destroy();
        open();
        assertNull(shownDialog());
    }

    @Test
    public void paintingEveryCellShowsTheCompletionThenTheDaysRewardWithItsGiveUpConfirmation() throws Exception {
        // All 16 x 16 cells are tapped row by row; the picture has one colour, so this finishes
        // it.
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                tap(x, y);
            }
        }
        RecyclerView palette = game.findViewById(R.id.recycler_view);
        idle();
        // The palette's first entry shows its done mark as soon as the looper settles.
        assertEquals(View.VISIBLE, palette.getChildAt(0).findViewById(R.id.iv_complete).getVisibility());
        // Time is advanced in steps: after 300 ms the screen's completion image shows, and after
        // another 500 ms the reward dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_complete).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog reward = shownDialog();
        // Closing the reward asks for confirmation; giving up there closes both dialogs.
        reward.findViewById(R.id.iv_close).performClick();
        Dialog confirm = shownDialog();
        confirm.findViewById(R.id.layout_give_up).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertFalse(reward.isShowing());
    }

    @Test
    public void aTipSpendsOneAndMovesToTheColourAndATipAtZeroOpensTheGrantDialog() throws Exception {
        int tips = tips();
        game.findViewById(R.id.iv_tips).performClick();
        // The 400 ms let the tip's zoom animation run; afterwards one tip is spent and the cells
        // layer is scaled above 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(tips - 1, tips());
        assertTrue(gameView.getChildAt(1).getScaleX() > 1);
        // With no tips left, the same button opens the grant dialog instead.
        PrefsUtil.put(SpKeys.Keys.userTips, 0);
        game.findViewById(R.id.iv_tips).performClick();
        Dialog grant = shownDialog();
        grant.findViewById(R.id.ll_watch_video).performClick();
        // Starting from zero, watching the video leaves exactly AppConfig.rewardTipCount tips and
        // closes the dialog.
        assertEquals(AppConfig.rewardTipCount, tips());
        assertFalse(grant.isShowing());
    }

    @Test
    public void aBombPaintsItsCellsAndSpendsOneAndAtZeroOpensTheGrantDialog() throws Exception {
        View bomb = game.findViewById(R.id.iv_bomb);
        // The first press explains the bomb in a dialog; closing that dialog leaves the bomb
        // armed.
        bomb.performClick();
        Dialog guide = shownDialog();
        guide.findViewById(R.id.iv_close).performClick();
        assertTrue(bomb.isSelected());
        tap(8, 8);
        // One tap at cell (8, 8) puts 37 cells in DrawPathCache. The stored bomb count, which
        // defaults to AppConfig.gridSpacing, drops by one.
        assertEquals(37, DrawPathCache.size());
        assertEquals(AppConfig.gridSpacing - 1, PrefsUtil.getInt(SpKeys.Keys.userBomb, AppConfig.gridSpacing));
        // The magic wand disarms the bomb.
        game.findViewById(R.id.iv_magic).performClick();
        shownDialog().findViewById(R.id.iv_close).performClick();
        // Choosing the wand, after its own explanation dialog, selects the wand and unselects the
        // bomb.
        assertTrue(game.findViewById(R.id.iv_magic).isSelected());
        assertFalse(bomb.isSelected());
        // With no bombs left, a press shows the dialog that offers a video.
        PrefsUtil.put(SpKeys.Keys.userBomb, 0);
        bomb.performClick();
        assertNotNull(shownDialog().findViewById(R.id.ll_watch_video));
    }

    @Test
    public void theMagicWandFillsTheColoursRegionAndAtZeroOpensItsOwnGrantDialog() throws Exception {
        View magic = game.findViewById(R.id.iv_magic);
        // The wand's first press also explains itself, and that dialog is closed before the wand
        // is used.
        magic.performClick();
        shownDialog().findViewById(R.id.iv_close).performClick();
        tap(2, 2);
        // The picture is one colour, so the wand's region is the whole picture: one tap at (2, 2)
        // paints all 256 cells, and the stored count reads 0 after that one use.
        assertEquals(256, DrawPathCache.size());
        assertEquals(0, PrefsUtil.getInt(SpKeys.Keys.magicKey, AppConfig.defaultMagicCount));
        magic.performClick();
        // Logs are cleared just before the grant button is pressed, so only its click can produce
        // the event name searched below.
        ShadowLog.clear();
        shownDialog().findViewById(R.id.ll_watch_video).performClick();
        // Watching the video brings the wand count back to AppConfig.defaultMagicCount.
        assertEquals(AppConfig.defaultMagicCount, PrefsUtil.getInt(SpKeys.Keys.magicKey, AppConfig.defaultMagicCount));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Any log line holding the event name passes; the loop keeps scanning after a match.
            logged |= item.msg.contains("edit_magic_dialog_button_click");
        }
        assertTrue(logged);
    }

    @Test
    public void theFingerModeSwitchExplainsItselfOnceAndLetsOneFingerPaintADrag() throws Exception {
        View magic = game.findViewById(R.id.iv_magic);
        // The finger-mode switch is the fourth child of the wand's parent row.
        View fingers = ((ViewGroup) magic.getParent()).getChildAt(3);
        fingers.performClick();
        shownDialog().findViewById(R.id.iv_close).performClick();
        // The cells the finger moves over.
        drag(2, 6, 3);
        // Cells 2 to 6 of row 3 are indices 3 * 16 + 2 = 50 to 54, listed in the order they were
        // crossed.
        assertEquals(Arrays.asList(50, 51, 52, 53, 54), new ArrayList<>(DrawPathCache.getAll().keySet()));
        // Two more presses turn the mode off and on again; no dialog appears when it is turned on
        // this second time.
        fingers.performClick();
        fingers.performClick();
        assertNull(shownDialog());
    }

    @Test
    public void theZoomButtonsZoomInAndOutAndBackToTheWholePicture() throws Exception {
        // Zoom is read from the cells layer's scaleX; each press is given 400 ms for its
        // animation.
        View fg = gameView.getChildAt(1);
        game.findViewById(R.id.iv_jia).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        float zoomed = fg.getScaleX();
        assertTrue(zoomed > 1);
        // Once the view is zoomed in, the zoom-out button is enabled.
        assertTrue(game.findViewById(R.id.iv_jian).isEnabled());
        game.findViewById(R.id.iv_jian).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(fg.getScaleX() < zoomed);
        game.findViewById(R.id.iv_jia).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // iv_zoom returns to the whole picture: the scale must be exactly 1, with no tolerance.
        game.findViewById(R.id.iv_zoom).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1f, fg.getScaleX(), 0);
    }

    @Test
    public void confirmStoresTheThreePathsOpensTheShareScreenAndReopeningShowsThePainting() throws Exception {
        // Three cells are tapped, at indices 0, 7 * 16 + 5 = 117 and 15 * 16 + 15 = 255.
        tap(0, 0);
        tap(5, 7);
        tap(15, 15);
        // Confirm saves the work and opens ShareActivityNew.
        game.findViewById(R.id.iv_conform).performClick();
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals(ShareActivityNew.class.getName(), share.getComponent().getClassName());
        PixelBean saved = null;
        // The stored works are scanned for id 102, and the last match wins. Its background,
        // foreground and draw data paths must all be existing files.
        for (PixelBean bean : PixelDataManager.getInstance().queryMyPixelData()) {
            saved = bean.getId() == 102 ? bean : saved;
        }
        assertTrue(new File(saved.getBgImagePath()).isFile());
        assertTrue(new File(saved.getFrImagePath()).isFile());
        assertTrue(new File(saved.getDrawDataPath()).isFile());
        // The refresh broadcast updates the home tile and adds the work to my works.
        idle();
        // The home row's Dog now points at the same draw data, and the list in the second tab
        // holds this one work.
        assertEquals(saved.getDrawDataPath(), dog().getDrawDataPath());
        ViewPager tabs = main.findViewById(R.id.vp_main);
        assertEquals(1, ((RecyclerView) tabs.getChildAt(1).findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        controller.pause().stop().destroy();
        // The cache is emptied before reopening, so the keys read afterwards come only from the
        // saved draw data.
        DrawPathCache.clear();
        open();
        assertEquals(Arrays.asList(0, 7 * 16 + 5, 255), new ArrayList<>(DrawPathCache.getAll().keySet()));
        int top = gameView.getChildAt(1).getTop();
        Bitmap shot = frame();
        // Cell (5, 7) shows the picture's colour, while its unpainted neighbour (6, 7) does not.
        assertEquals(DOG, shot.getPixel(5 * 20 + 10, top + 7 * 20 + 10));
        assertNotEquals(DOG, shot.getPixel(6 * 20 + 10, top + 7 * 20 + 10));
    }

    @Test
    public void withoutAPicturePathTheScreenClosesAndLeavesAtOnce() {
        // A bean with no paths at all; the screen must already be finishing when setup returns,
        // and is then torn down.
        Intent empty = new Intent(main, PixelGameActivity.class).putExtra("openGiftPixelBean", new PixelBean());
        ActivityController<PixelGameActivity> closed = Robolectric.buildActivity(PixelGameActivity.class, empty).setup();
        assertTrue(closed.get().isFinishing());
        closed.pause().stop().destroy();
    }

    @Test
    public void leavingSavesThePaintingToo() throws Exception {
        tap(1, 1);
        // Back is used to leave, not confirm; after teardown the Dog has a foreground image path.
        game.findViewById(R.id.iv_back).performClick();
        controller.pause().stop().destroy();
        idle();
        assertNotNull(dog().getFrImagePath());
        DrawPathCache.clear();
        open();
        // Only cell (1, 1), index 16 + 1 = 17, comes back on reopening.
        assertEquals(Arrays.asList(17), new ArrayList<>(DrawPathCache.getAll().keySet()));
    }
}
