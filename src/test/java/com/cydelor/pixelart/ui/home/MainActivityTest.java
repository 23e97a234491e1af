/*
 * Exercises the main window end to end from the launcher intent. Setup starts the StandInServer,
 * builds the activity and waits until the banner row holds two cards and the All row holds more
 * than five pictures. Rows are read both from the shared HomePresenter.pixelTypes list and from
 * the laid-out RecyclerView tiles, which are matched through the PixelBean each tile tags on its
 * background view. The tests cover category contents, tile taps, refresh broadcasts, My works
 * actions and deletion, the gift menu, tile rebinding, and the banner's dots and auto-advance.
 * Every window built through start is recorded so that teardown can destroy it.
 */
package com.cydelor.pixelart.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.net.StandInServer;
import com.cydelor.pixelart.adapter.PixelTypeItemAdapter;
import com.cydelor.pixelart.bean.DrawPathBean;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.bean.PixelTypeBean;
import com.cydelor.pixelart.contract.PixelDataManager;
import com.cydelor.pixelart.storage.CacheDirs;
import com.cydelor.pixelart.ui.EffectChooseActivity;
import com.cydelor.pixelart.ui.PixelGameActivity;
import com.cydelor.pixelart.ui.ShareActivity;
import com.cydelor.pixelart.util.AppConfig;
import com.cydelor.pixelart.util.AppUtils;
import com.cydelor.pixelart.util.PrefsUtil;
import com.cydelor.pixelart.util.SpKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import hk.pix.editer.R;

/**
 * The main window, started from the manifest's launcher intent with the game server stand-in on a
 * local port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private MainActivity activity;
    /**
     * Controllers of the windows built by start, in start order. The banner test removes the first
     * one and destroys it itself.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    private MainActivity start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Closing the screens ends their picture loads, which would otherwise hold the same loads in
     * the next test.
     */
    @After
    public void closeScreens() {
        for (ActivityController<MainActivity> controller : started) {
            // Each recorded window is taken through pause, stop and destroy. A window already
            // removed from the list is not destroyed a second time.
            controller.pause().stop().destroy();
        }
    }

    @Before
    public void startFromLauncher() throws Exception {
        StandInServer.start();
        Intent launcher = StandInServer.launcherIntent();
        activity = start(launcher);
        // Row 0 is the banner and row 1 is the All row; both must be filled before any test reads
        // them.
        StandInServer.awaitMain(() -> HomePresenter.pixelTypes.get(0).getPixelBeans().size() == 2
                && category(1).size() > 5);
    }

    /**
     * Reads ids from the presenter's shared list rather than from views, so it reflects model
     * changes even for tiles that are not laid out.
     */
    private static List<Integer> category(int row) {
        List<Integer> ids = new ArrayList<>();
        PixelTypeBean type = HomePresenter.pixelTypes.get(row);
        for (Object bean : type.getPixelBeans()) {
            ids.add(((PixelBean) bean).getId());
        }
        return ids;
    }

    private View homeRowView(int row) {
        RecyclerView list = activity.findViewById(R.id.rv_layout_main_content);
        // Scrolling and then idling the main looper gets the row laid out. The loop matches by
        // adapter position because child indexes shift as the list scrolls.
        list.scrollToPosition(row);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (list.getChildAdapterPosition(child) == row) {
                return child;
            }
        }
        throw new AssertionError("row " + row + " not shown");
    }

    private RecyclerView homeRow(int row) {
        return homeRowView(row).findViewById(R.id.rv_item_type_pixel);
    }

    private static View tile(RecyclerView row, int id) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View tile = row.getChildAt(i);
            // Tiles with no picture bound have no tag and are skipped.
            PixelBean bean = (PixelBean) tile.findViewById(R.id.iv_bg).getTag(R.id.item);
            if (bean != null && bean.getId() == id) {
                return tile;
            }
        }
        throw new AssertionError("picture " + id + " not shown");
    }

    @Test
    public void homeListsTheBuiltInAndServedPicturesInTheirCategoriesAndTheBanner() {
        // The animals row (group 1): the built-in pictures from the database, then the served ones
        // in front of them.
        List<Integer> animals = category(2);
        assertTrue(animals.containsAll(java.util.Arrays.asList(-15, -7, -45, -2, 101, 102, 103, 112)));
        assertTrue(animals.indexOf(112) < animals.indexOf(-15));
        assertEquals(java.util.Collections.singletonList(111), category(9));
        // The adapter count must equal the model list's size, so no picture is dropped or doubled
        // between model and row.
        assertEquals(animals.size(), homeRow(2).getAdapter().getItemCount());
        ViewPager banner = homeRowView(0).findViewById(R.id.vp_item_type_pixel);
        assertEquals(2, banner.getAdapter().getCount());
        // findViewById on the pager returns the first matching card in its view tree, which must
        // be the feature titled Animals week.
        TextView title = banner.findViewById(R.id.tv_header_main_content_item_title);
        assertEquals("Animals week", title.getText().toString());
    }

    @Test
    public void aTapOnAPictureOpensTheColouringScreenWithIt() throws Exception {
        final RecyclerView animals = homeRow(2);
        // The id's index in category(2) picks the model bean for picture 102, whose local path is
        // then watched.
        final PixelBean dog = (PixelBean) HomePresenter.pixelTypes.get(2).getPixelBeans().get(category(2).indexOf(102));
        // The picture file is kept once its tile has loaded it.
        StandInServer.awaitMain(() -> dog.getLocalPath() != null);
        tile(animals, 102).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PixelGameActivity.class.getName(), started.getComponent().getClassName());
        PixelBean opened = started.getParcelableExtra("openGiftPixelBean");
        assertEquals(102, opened.getId());
        // The file passed on must exist, not just be named.
        assertTrue(new File(opened.getLocalPath()).exists());
    }

    @Test
    public void tappingTwoNewLabelledPicturesOfARowTakesBothOutAndLeavesTheRest() {
        // The expected rest keeps the row's order, with the two tapped ids removed.
        List<Integer> rest = category(2);
        rest.removeAll(java.util.Arrays.asList(101, -15));
        RecyclerView animals = homeRow(2);
        tile(animals, 101).performClick();
        // Idling after each tap applies the first removal before the second tile is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tile(animals, -15).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(rest, category(2));
    }

    @Test
    public void theBuiltInNewPictureLeavesItsRowOnceWhenItsShareUnlocksIt() throws Exception {
        // Saved by the first start, the built-in picture (labels "1,4") is in the All row now.
        activity = start(null);
        StandInServer.awaitMain(() -> category(1).contains(-71));
        List<Integer> rest = category(1);
        // The model bean is taken at the same index before anything changes, so it is picture -71.
        int at = rest.indexOf(-71);
        rest.remove(at);
        final PixelBean builtIn = (PixelBean) HomePresenter.pixelTypes.get(1).getPixelBeans().get(at);
        RecyclerView all = homeRow(1);
        all.scrollToPosition(at);
        // The tile keeps the picture file once loaded; a tap acts only then.
        StandInServer.awaitMain(() -> builtIn.getLocalPath() != null);
        tile(all, -71).performClick();
        // Request code 2 with RESULT_OK is delivered by hand for a successful share. The picture
        // must lose its share label and leave the row exactly once, so the rest keeps its order
        // and size.
        activity.onActivityResult(2, android.app.Activity.RESULT_OK, null);
        assertFalse(builtIn.hasShareTag());
        assertEquals(rest, category(1));
    }

    @Test
    public void aFeatureListAnsweredWithNoDataEmptiesTheBanner() throws Exception {
        // This server answers every request with code 200 and no data field. It is stopped in
        // finally, so a failed wait does not leave it running.
        HttpServer empty = StandInServer.answerAll("{\"c\":200,\"m\":\"\"}");
        try {
            activity = start(null);
            // The database's features show first; the answer then leaves none.
            StandInServer.awaitMain(() -> category(1).size() > 5 && HomePresenter.pixelTypes.get(0).getPixelBeans().isEmpty());
            assertTrue(HomePresenter.pixelTypes.get(0).getPixelBeans().isEmpty());
        } finally {
            empty.stop(0);
        }
    }

    /**
     * Saves the works, then shows them in My works.
     */
    private RecyclerView myWorks(final PixelBean... saved) throws Exception {
        // The works are saved before the window starts, so the My works page can read them on its
        // first load.
        for (PixelBean work : saved) {
            PixelDataManager.getInstance().saveMyPixelData(work);
        }
        activity = start(null);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        StandInServer.awaitMain(() -> ((ViewPager) activity.findViewById(R.id.vp_main)).getCurrentItem() == 1);
        assertEquals(activity.getString(R.string.str_my_work), ((TextView) activity.findViewById(R.id.tab_title)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.vp_main);
        // Page 1 of the pager is My works. The wait needs exactly one laid-out row for each saved
        // work.
        final RecyclerView works = pager.getChildAt(1).findViewById(R.id.recyclerView);
        StandInServer.awaitMain(() -> works.getChildCount() == saved.length);
        return works;
    }

    /**
     * A 2 x 2 picture of one colour, as a PNG file.
     */
    private static String picture(int colour) throws Exception {
        File picture = File.createTempFile("picture", ".png");
        // PNG is lossless, so the quality value of 100 is ignored. Every pixel is erased to the
        // one colour.
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        return picture.getPath();
    }

    private static PixelBean work(File draw) throws Exception {
        PixelBean work = new PixelBean();
        // The id is fixed at 106. The back and front images are empty temp files, and only the
        // drawing path comes from the caller.
        work.setId(106);
        work.setTitle("House");
        work.setBgImagePath(File.createTempFile("back", ".png").getPath());
        work.setFrImagePath(File.createTempFile("front", ".png").getPath());
        work.setDrawDataPath(draw.getPath());
        return work;
    }

    /**
     * Both delete paths share this. The dialog's delete button opens a confirm AlertDialog, and
     * only its positive button deletes.
     */
    private static void deleteThroughConfirm(Dialog dialog, int deleteButton, RecyclerView works) throws Exception {
        dialog.findViewById(deleteButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandInServer.awaitMain(() -> works.getAdapter().getItemCount() == 0);
        // Either null or an empty list counts as no stored works.
        assertTrue(PixelDataManager.getInstance().queryMyPixelData() == null
                || PixelDataManager.getInstance().queryMyPixelData().isEmpty());
    }

    @Test
    public void myWorksListsASavedWorkAndDeletesItThroughTheDialog() throws Exception {
        File draw = File.createTempFile("draw", ".obj");
        PixelBean work = work(draw);
        RecyclerView works = myWorks(work);
        works.getChildAt(0).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        deleteThroughConfirm(detail, R.id.tv_delete, works);
        assertFalse(detail.isShowing());
        // Deleting also removes the work's front image file and its drawing file.
        assertFalse(new File(work.getFrImagePath()).exists());
        assertFalse(draw.exists());
    }

    @Test
    public void aLongPressOnAWorkSharesItWithItsPaintedCellsEditsItOrDeletesIt() throws Exception {
        // A 2 x 2 picture of one colour with its top-left cell painted.
        File picture = new File(picture(0xFF1565C0));
        // One cell in the picture's colour, sized for the 2 x 2 bitmap, is stored under key 0, the
        // top-left cell. The map is then saved as the drawing data file.
        DrawPathBean cell = new DrawPathBean();
        cell.setColor(0xFF1565C0);
        cell.setBitmapWidth(2);
        cell.setBitmapHeight(2);
        LinkedHashMap<Integer, DrawPathBean> painted = new LinkedHashMap<>();
        painted.put(0, cell);
        File draw = File.createTempFile("draw", ".obj");
        AppUtils.saveObject(painted, draw.getPath());
        PixelBean work = work(draw);
        work.setLocalPath(picture.getPath());
        RecyclerView works = myWorks(work);

        works.getChildAt(0).performLongClick();
        Dialog actions = ShadowDialog.getLatestDialog();
        actions.findViewById(R.id.iv_share).performClick();
        Intent effects = shadowOf(activity).getNextStartedActivity();
        assertEquals(106, ((PixelBean) effects.getParcelableExtra("openGiftPixelBean")).getId());
        ActivityController<EffectChooseActivity> chooser = Robolectric.buildActivity(EffectChooseActivity.class, effects).setup();
        chooser.get().findViewById(R.id.tv_share).performClick();
        Intent share = shadowOf(chooser.get()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        ActivityController<ShareActivity> shown = Robolectric.buildActivity(ShareActivity.class, share).setup();
        View cells = shown.get().findViewById(R.id.path_invalidate_view);
        // The cell view is rendered into a bitmap of its own size to check real pixels. For a 400
        // x 400 view, (100, 100) falls in the painted top-left cell. (300, 300) falls in the
        // unpainted bottom-right cell, which must be fully transparent.
        Bitmap shot = Bitmap.createBitmap(cells.getWidth(), cells.getHeight(), Bitmap.Config.ARGB_8888);
        cells.draw(new Canvas(shot));
        assertEquals(0xFF1565C0, shot.getPixel(cells.getWidth() / 4, cells.getHeight() / 4));
        assertEquals(0, Color.alpha(shot.getPixel(cells.getWidth() * 3 / 4, cells.getHeight() * 3 / 4)));
        // Both extra screens are destroyed here because they are not in the teardown list.
        shown.pause().stop().destroy();
        chooser.pause().stop().destroy();

        actions.findViewById(R.id.iv_edit).performClick();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(PixelGameActivity.class.getName(), game.getComponent().getClassName());
        // Edit passes the work's picture file path on unchanged.
        assertEquals(picture.getPath(), ((PixelBean) game.getParcelableExtra("openGiftPixelBean")).getLocalPath());
        deleteThroughConfirm(actions, R.id.iv_delete, works);
    }

    @Test
    public void theGiftMenuGivesTheDaysPropOnceThenSaysItIsTaken() {
        // With today's gift type set to 1, taking the gift must raise the tips count by one. Both
        // reads use the same default.
        PrefsUtil.put(SpKeys.Keys.giftTodayType, 1);
        int tips = PrefsUtil.getInt(SpKeys.Keys.userTips, AppConfig.maxColorCount);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_gift));
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_get_now).performClick();
        assertEquals(tips + 1, PrefsUtil.getInt(SpKeys.Keys.userTips, AppConfig.maxColorCount));
        assertTrue(PrefsUtil.getBoolean(SpKeys.Keys.getTodayGift, false));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_gift));
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.tv_today_gift);
        assertEquals(activity.getString(R.string.str_already_got_gift), notice.getText().toString());
        // The second opening shows the notice and must not add another tip.
        assertEquals(tips + 1, PrefsUtil.getInt(SpKeys.Keys.userTips, AppConfig.maxColorCount));
    }

    @Test
    public void aRefreshBroadcastForAPictureUpdatesItsTile() throws Exception {
        PixelBean dog = (PixelBean) HomePresenter.pixelTypes.get(2).getPixelBeans().get(category(2).indexOf(102));
        // A clone with new work paths is sent on the single-picture refresh action, and the tile
        // must then show those paths.
        PixelBean painted = dog.clone();
        painted.setBgImagePath(File.createTempFile("back", ".png").getPath());
        painted.setFrImagePath(File.createTempFile("front", ".png").getPath());
        painted.setDrawDataPath(File.createTempFile("draw", ".obj").getPath());
        Intent refresh = new Intent("action_refresh_pixel_single").putExtra("extra_data", painted);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(refresh);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PixelBean shown = (PixelBean) tile(homeRow(2), 102).findViewById(R.id.iv_bg).getTag(R.id.item);
        assertEquals(painted.getFrImagePath(), shown.getFrImagePath());
        assertNotNull(shown.getDrawDataPath());
    }

    @Test
    public void aTileBoundAgainShowsItsNewPictureOnlyAndKeepsNoneUnderAnotherId() throws Exception {
        View tile = homeRow(2).getChildAt(0);
        PixelTypeItemAdapter.PixelViewHolder holder = (PixelTypeItemAdapter.PixelViewHolder) homeRow(2).getChildViewHolder(tile);
        ImageView front = tile.findViewById(R.id.iv_fg);
        PixelBean shown = (PixelBean) tile.findViewById(R.id.iv_bg).getTag(R.id.item);
        // Clearing the local path and binding again makes the tile fetch its picture anew.
        shown.setLocalPath(null);
        holder.bindPixel(0, shown, 0);
        // A fast scroll: the picture is delivered, and the tile is bound again before the rest.
        for (int i = 0; i < 5000 && shown.getLocalPath() == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            Thread.sleep(2);
        }
        PixelBean worked = shown.clone();
        // A negative id with local front and back files. Once the front shows, no cached larger
        // image may exist under that id.
        worked.setId(-1001);
        worked.setBgImagePath(picture(Color.GRAY));
        worked.setFrImagePath(picture(Color.RED));
        holder.bindPixel(0, worked, 0);
        StandInServer.awaitMain(() -> front.getDrawable() != null);
        assertFalse(new File(CacheDirs.getCacheDir("larger_img"), "-1001.png").exists());

        PixelBean filesGone = worked.clone();
        // Paths that do not exist must leave the front image empty rather than keep the previous
        // picture.
        filesGone.setBgImagePath(worked.getBgImagePath() + ".gone");
        filesGone.setFrImagePath(worked.getFrImagePath() + ".gone");
        holder.bindPixel(0, filesGone, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(front.getDrawable());
    }

    @Test
    public void aWorksRowBoundToAWorkWhoseFilesAreGoneShowsNoEarlierPicture() throws Exception {
        PixelBean worked = work(File.createTempFile("draw", ".obj"));
        worked.setFrImagePath(picture(Color.RED));
        worked.setBgImagePath(picture(Color.GRAY));
        PixelBean filesGone = work(File.createTempFile("draw", ".obj"));
        filesGone.setId(107);
        // Work 107's front file is deleted before saving, while work 106 keeps real pictures.
        new File(filesGone.getFrImagePath()).delete();
        RecyclerView works = myWorks(worked, filesGone);
        View row = works.getChildAt(0);
        // The row order is not fixed, so the row showing 106 is found by its tag.
        if (((PixelBean) row.findViewById(R.id.iv_bg).getTag(R.id.item)).getId() != 106) {
            row = works.getChildAt(1);
        }
        final ImageView front = row.findViewById(R.id.iv_fg);
        StandInServer.awaitMain(() -> front.getDrawable() != null);
        // One minus the row's position is the other row's position. For example, if 106 sits at 0,
        // its holder is bound to position 1, work 107, whose front file is gone, and its front
        // must end up empty.
        works.getAdapter().onBindViewHolder(works.getChildViewHolder(row), 1 - works.getChildAdapterPosition(row));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(front.getDrawable());
    }

    @Test
    public void aListRefreshBringsThePictureToTheFrontOfItsRowAndEveryTileFollows() {
        RecyclerView animals = homeRow(2);
        // Model index 2 is the third picture of the animals row.
        PixelBean third = (PixelBean) HomePresenter.pixelTypes.get(2).getPixelBeans().get(2);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_refresh_list").putExtra("extra_data", third));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Integer> order = category(2);
        // After the broadcast the picture comes first, and every laid-out tile shows the id at its
        // adapter position in the new order.
        assertEquals(third.getId(), (int) order.get(0));
        for (int i = 0; i < animals.getChildCount(); i++) {
            View tile = animals.getChildAt(i);
            PixelBean bean = (PixelBean) tile.findViewById(R.id.iv_bg).getTag(R.id.item);
            assertEquals((int) order.get(animals.getChildAdapterPosition(tile)), bean.getId());
        }
    }

    @Test
    public void theBannersDotsFollowItsCardsThroughSwipesAndItsAutoAdvanceEndsWithTheScreen() throws Exception {
        View row = homeRowView(0);
        ViewPager banner = row.findViewById(R.id.vp_item_type_pixel);
        LinearLayout dots = row.findViewById(R.id.layout_indicator);
        List<Object> cards = HomePresenter.pixelTypes.get(0).getPixelBeans();
        // The banner's two cards are doubled to four in the shared list and the adapter is told,
        // so there must be four dots.
        cards.addAll(new ArrayList<>(cards));
        banner.getAdapter().notifyDataSetChanged();
        assertEquals(4, dots.getChildCount());
        // Swiping through every page, including the wrap from 3 to 0, must neither add nor drop
        // dots.
        for (int page : new int[] {1, 2, 3, 0, 1, 2, 3}) {
            banner.setCurrentItem(page, false);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(4, dots.getChildCount());

        Object holder = ((RecyclerView) activity.findViewById(R.id.rv_layout_main_content)).getChildViewHolder(row);
        // The holder's private scheduler field is read through reflection to reach the
        // auto-advance executor.
        Field field = holder.getClass().getDeclaredField("scheduler");
        field.setAccessible(true);
        ExecutorService autoAdvance = (ExecutorService) field.get(holder);
        assertFalse(autoAdvance.isShutdown());
        // Destroying the launcher window, the first one started, must shut that executor down.
        // Taking it out of the list keeps teardown from destroying it again.
        started.remove(0).pause().stop().destroy();
        assertTrue(autoAdvance.isShutdown());
    }
}
