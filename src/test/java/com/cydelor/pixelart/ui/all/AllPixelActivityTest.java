/*
 * Tests the category screen reached by pressing a category header on MainActivity, with
 * StandInServer's GameServer answering the app. openFromHomeHeader decides whether the home lists
 * have finished loading. It blocks the disk executor with a latch while the header is pressed,
 * then builds AllPixelActivity from the intent home started and lets the held disk work run. Tests
 * read each tab's list through the pager adapter, press tiles once their files are local, and
 * inspect the intent sent to PixelGameActivity. After each test both screens are torn down.
 */
package com.cydelor.pixelart.ui.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.cydelor.net.HttpClientFactory;
import com.cydelor.net.StandInServer;
import com.cydelor.pixelart.adapter.PixelAdapter;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.executor.AppExecutors;
import com.cydelor.pixelart.ui.PixelGameActivity;
import com.cydelor.pixelart.ui.home.HomePresenter;
import com.cydelor.pixelart.ui.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;
import hk.pix.editer.R;

/**
 * The category screen, opened from a category header of the home screen with the game server
 * stand-in on a local port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllPixelActivityTest {
    /**
     * Holds the data folder of the extra server in the paging test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The server StandInServer starts before each test; its base URL is reused to build a failing
     * address.
     */
    private GameServer server;
    private ActivityController<MainActivity> home;
    private ActivityController<AllPixelActivity> controller;
    private AllPixelActivity activity;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    /**
     * Closing the screens ends their picture loads: Glide outlives the test, and a load left
     * running would never finish (its reply goes to a main looper that the next test starts
     * empty), holding up the same load in a later test.
     */
    @After
    public void closeScreens() {
        controller.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    /**
     * Taps the header of the home row; with homeLoaded false the disk thread is held until the
     * category screen has opened, so the home lists are still loading then.
     */
    private void openFromHomeHeader(int row, boolean homeLoaded) throws Exception {
        Executor disk = new AppExecutors().diskIO();
        // With a count of 0 the await below returns at once, so nothing is held.
        final CountDownLatch hold = new CountDownLatch(homeLoaded ? 0 : 1);
        // This task occupies the disk executor until the latch opens, so disk work the home screen
        // queues behind it waits.
        disk.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // Home is built after the hold is in place, so its loads start behind it.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        if (homeLoaded) {
            // When loading is wanted, row 1 must hold 16 pictures before the header is used.
            StandInServer.awaitMain(() -> HomePresenter.pixelTypes.get(1).getPixelBeans().size() == 16);
        }
        RecyclerView rows = home.get().findViewById(R.id.rv_layout_main_content);
        rows.scrollToPosition(row);
        // The scrolled row is bound only after the looper drains; before that, no holder is found
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.layout_top).performClick();
        // The header's click started the category screen, and its recorded intent builds it here.
        controller = Robolectric.buildActivity(AllPixelActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        activity = controller.get();
        // The hold is lifted only once the category screen is set up.
        hold.countDown();
        CountDownLatch drained = new CountDownLatch(1);
        // A marker task queued after the released work. The wait ends when it has run, or after 10
        // s, and its result is not checked.
        disk.execute(drained::countDown);
        drained.await(10, TimeUnit.SECONDS);
    }

    private RecyclerView tab(int index) {
        ViewPager pager = activity.findViewById(R.id.vp_all_pixel);
        // The tab's list is reached through the fragment the pager's adapter gives for that index.
        return ((PixelTypeFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index)).getRecyclerView();
    }

    private static List<Integer> ids(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Ids come from the adapter's items in order, so tiles that are not laid out count
            // too.
            ids.add(((PixelAdapter) list.getAdapter()).getItem(i).getId());
        }
        return ids;
    }

    /**
     * Taps the tile of the picture once its file is kept.
     */
    private static void tap(RecyclerView list, int id) throws Exception {
        // The picture's place in adapter order is used to find both the bean and its holder.
        final int position = ids(list).indexOf(id);
        final PixelBean bean = ((PixelAdapter) list.getAdapter()).getItem(position);
        StandInServer.awaitMain(() -> bean.getLocalPath() != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private PixelBean openedGame() {
        // The tap must have started PixelGameActivity; the bean travels in the openGiftPixelBean
        // extra.
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(PixelGameActivity.class.getName(), game.getComponent().getClassName());
        return game.getParcelableExtra("openGiftPixelBean");
    }

    @Test
    public void theHeaderOpensItsGroupsTabWithTheServedPicturesATapOpensOneATabTapSelectsAndBackCloses() throws Exception {
        // The header of home row 3 opens the category screen at tab 2, in both the pager and the
        // tab strip.
        openFromHomeHeader(3, true);
        ViewPager pager = activity.findViewById(R.id.vp_all_pixel);
        TabLayout tabs = activity.findViewById(R.id.tab_layout_all_pixel);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, tabs.getSelectedTabPosition());
        final RecyclerView characters = tab(2);
        // This tab is served two tiles, ids 104 and 105; their order is not checked.
        StandInServer.awaitMain(() -> characters.getChildCount() == 2);
        assertEquals(new HashSet<>(Arrays.asList(104, 105)), new HashSet<>(ids(characters)));
        assertEquals(View.VISIBLE, characters.getVisibility());
        tap(characters, 104);
        PixelBean opened = openedGame();
        assertEquals(104, opened.getId());
        assertFalse(opened.hasNewTag());

        ((View) tabs.getTabAt(5).getCustomView().getParent()).performClick();
        // Tab 5 was pressed through its custom view's parent, the tab view itself; once the looper
        // drains, the pager follows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, pager.getCurrentItem());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The up button is found as an ImageButton child of the toolbar; pressing it must finish
        // the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // A server with 21 pictures in group 3: a page of 20, then one.
        File data = folder.newFolder();
        // Every entry points at the same file, a copy of 106.png from the stub data.
        File pictures = new File(data, "pictures");
        pictures.mkdir();
        Files.copy(new File("stubs/server-data/pictures/106.png").toPath(), new File(pictures, "106.png").toPath());
        StringBuilder list = new StringBuilder();
        for (int id = 201; id <= 221; id++) {
            // Builds entries for ids 201 to 221, with a comma before every entry but the first,
            // for example {"id":202,"groupType":3,"labels":"","file":"106.png"}.
            list.append(id > 201 ? "," : "").append("{\"id\":").append(id).append(",\"groupType\":3,\"labels\":\"\",\"file\":\"106.png\"}");
        }
        Files.write(new File(data, "catalogue.json").toPath(), ("{\"pictures\":[" + list + "],\"features\":[]}").getBytes("UTF-8"));
        // A second server on its own data; the app is pointed at it, and the finally block stops
        // it even if an assertion fails.
        GameServer many = GameServer.start(0, data);
        try {
            StandInServer.pointAppAt(many.baseUrl());
            // Row 4 opens tab 3 while the home lists are still loading.
            openFromHomeHeader(4, false);
            final RecyclerView life = tab(3);
            // The first page brings 20 items. Scrolling to position 19, the last, with 2 s of
            // looper time, loads the next page, which adds the 21st item, id 221.
            StandInServer.awaitMain(() -> life.getAdapter().getItemCount() == 20);
            life.smoothScrollToPosition(19);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            StandInServer.awaitMain(() -> life.getAdapter().getItemCount() == 21);
            assertEquals(221, (int) ids(life).get(20));
        } finally {
            many.stop();
        }
    }

    @Test
    public void whileNeedsUpdateHoldsAShareTaggedPictureOpensStraightAway() throws Exception {
        openFromHomeHeader(2, true);
        final RecyclerView animals = tab(1);
        StandInServer.awaitMain(() -> animals.getChildCount() > 0);
        // Picture 103 opens at once and carries its share tag.
        tap(animals, 103);
        PixelBean opened = openedGame();
        assertEquals(103, opened.getId());
        assertTrue(opened.hasShareTag());
    }

    @Test
    public void aServerThatFailsLeavesTheDatabasesPicturesShown() throws Exception {
        // The app is pointed at the down/ path of the server, where its requests fail.
        StandInServer.pointAppAt(server.baseUrl() + "down/");
        openFromHomeHeader(2, false);
        final RecyclerView animals = tab(1);
        // The tab fills with four pictures from the database.
        StandInServer.awaitMain(() -> animals.getAdapter().getItemCount() == 4);
        // Waiting until the HTTP client has no running calls makes sure the failed request has
        // ended without replacing the list.
        StandInServer.awaitMain(() -> HttpClientFactory.getClient().dispatcher().runningCallsCount() == 0);
        // Ids -15, -7, -45 and -2 are the database's pictures; their order is not checked.
        assertEquals(new HashSet<>(Arrays.asList(-15, -7, -45, -2)), new HashSet<>(ids(animals)));
        assertEquals(View.VISIBLE, animals.getVisibility());
    }
}
