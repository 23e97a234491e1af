/*
 * Drives the feature screen the way a user reaches it. Each test starts the main window from the
 * launcher intent against the StandInServer and waits for the banner and stored features to fill.
 * It then taps a banner card and builds the feature screen from the started intent after a parcel
 * round trip. Helpers read the grid's picture ids from the PixelBean each tile tags on its
 * background view, and they tap tiles by child index, where child 0 is the header. The tests cover
 * header colours, reading from the database once the server stops answering, the subscribe unlock
 * flow, the worked-picture dialog, the gift menu and purchase sync.
 */
package com.cydelor.pixelart.ui.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelor.billing.util.TestStore;
import com.cydelor.net.StandInServer;
import com.cydelor.pixelart.bean.FeaturePixelBean;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.contract.PixelDataManager;
import com.cydelor.pixelart.helper.SubscribeManager;
import com.cydelor.pixelart.ui.PixelGameActivity;
import com.cydelor.pixelart.ui.gift.GiftDialog;
import com.cydelor.pixelart.ui.home.HomePresenter;
import com.cydelor.pixelart.ui.home.MainActivity;
import com.cydelor.pixelart.ui.subscribe.SubscribeActivity;
import com.cydelor.pixelart.util.PrefsUtil;
import com.cydelor.pixelart.util.SpKeys;
import com.cydelor.pixelart.view.DownloadDialog;
import com.cydelor.pixelart.view.PixelUnlockDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gameserver.GameServer;
import hk.pix.editer.R;

/**
 * The feature screen, opened from a banner card of the main window as the app opens it, with the
 * game server stand-in on a local port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h800dp")
public class FeatureActivityTest {
    /**
     * Kept so a test can point the app at a path this server does not answer.
     */
    private GameServer server;
    private MainActivity home;

    @Before
    public void startFromLauncher() throws Exception {
        server = StandInServer.start();
        Intent launcher = StandInServer.launcherIntent();
        home = (MainActivity) Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Both the first home row and the stored features must hold two entries before a banner
        // card can be tapped. The null check covers polls made while the query still returns null.
        StandInServer.awaitMain(() -> HomePresenter.pixelTypes.get(0).getPixelBeans().size() == 2
                && PixelDataManager.getInstance().queryFeaturePixelBeans() != null
                && PixelDataManager.getInstance().queryFeaturePixelBeans().size() == 2);
    }

    /**
     * Taps the banner card with this title and opens the screen from the intent it starts, sent
     * through a parcel as Android hands it on.
     */
    private ActivityController<FeatureActivity> open(String title, final int pictures) throws Exception {
        RecyclerView list = home.findViewById(R.id.rv_layout_main_content);
        ViewPager banner = list.getChildAt(0).findViewById(R.id.vp_item_type_pixel);
        // Only the card whose title matches is clicked. If none matches, nothing starts and the
        // component check below fails.
        for (int i = 0; i < banner.getChildCount(); i++) {
            View card = banner.getChildAt(i);
            if (title.equals(((TextView) card.findViewById(R.id.tv_header_main_content_item_title)).getText().toString())) {
                card.findViewById(R.id.cl_root_view).performClick();
            }
        }
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(FeatureActivity.class.getName(), started.getComponent().getClassName());
        // Writing the intent to a parcel and reading it back sends every extra through its
        // Parcelable form, so an extra that does not survive parcelling shows up here.
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        // The read position is reset to 0 first; otherwise createFromParcel would start reading at
        // the end of what was written.
        parcel.setDataPosition(0);
        final ActivityController<FeatureActivity> controller = Robolectric.buildActivity(FeatureActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup();
        // Waits for exactly the expected count, which covers a remote load that lands after setup.
        StandInServer.awaitMain(() -> shown(controller.get()).size() == pictures);
        return controller;
    }

    /** The pictures the grid shows, after its header. */
    private static List<Integer> shown(FeatureActivity activity) {
        List<Integer> ids = new ArrayList<>();
        RecyclerView grid = activity.findViewById(R.id.rv_feature_list);
        // Starts at 1 to skip the header child. Only children that are currently laid out are
        // counted.
        for (int i = 1; i < grid.getChildCount(); i++) {
            ids.add(((PixelBean) grid.getChildAt(i).findViewById(R.id.iv_bg).getTag(R.id.item)).getId());
        }
        return ids;
    }

    /**
     * The position is a child index, so 0 is the header and 1 is the first picture.
     */
    private static void tap(FeatureActivity activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.rv_feature_list)).getChildAt(position).performClick();
    }

    @Test
    public void theHeaderShowsTheFeaturesTitleAndColoursAndTheGridItsServedPictures() throws Exception {
        FeatureActivity activity = open("Animals week", 3).get();
        assertEquals(Color.parseColor("#FFF3E0"), ((ColorDrawable) activity.findViewById(R.id.root_view).getBackground()).getColor());
        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals("Animals week", title.getText().toString());
        assertEquals(Color.parseColor("#E65100"), title.getCurrentTextColor());
        assertEquals(Arrays.asList(101, 102, 112), shown(activity));
    }

    @Test
    public void aSecondOpeningAndATypeOneCardReadTheirPicturesFromTheDatabase() throws Exception {
        open("Animals week", 3);
        // From here the server answers nothing; the main window starts again from the database.
        StandInServer.pointAppAt(server.baseUrl() + "gone/");
        // A fresh main window built without the launcher intent must fill its first row from what
        // the earlier run stored.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInServer.awaitMain(() -> HomePresenter.pixelTypes.get(0).getPixelBeans().size() == 2);
        // Only membership is checked, so pictures read back from the database pass in any order.
        assertTrue(shown(open("Animals week", 3).get()).containsAll(Arrays.asList(101, 102, 112)));
        FeatureActivity day = open("Picture of the day", 1).get();
        // The card's intent carries the feature under this key. Its own picture, 108, is the only
        // one the grid then shows.
        FeaturePixelBean feature = day.getIntent().getParcelableExtra("feature_bean_key");
        assertEquals(108, feature.getPixelBean().getId());
        assertEquals(Arrays.asList(108), shown(day));
    }

    @Test
    public void aLabelledPicturesUnlockGoesToSubscribeWithNoStoreItStaysLockedBoughtItOpens() throws Exception {
        ActivityController<FeatureActivity> controller = open("Animals week", 3);
        FeatureActivity activity = controller.get();
        // First pass, with no store installed: subscribe only shows the failure toast, and the
        // result code the subscribe screen set on closing is handed back.
        SubscribeActivity subscribe = unlockTheCat(activity);
        subscribe.findViewById(R.id.subscribe_button).performClick();
        assertEquals(subscribe.getString(R.string.subscribe_failed), ShadowToast.getTextOfLatestToast());
        subscribe.findViewById(R.id.subscribe_close).performClick();
        // The feature screen is paused and stopped before the result arrives and restarted
        // afterwards, as it would be while another screen is in front.
        controller.pause().stop();
        shadowOf(activity).receiveResult(subscribeIntent, shadowOf(subscribe).getResultCode(), null);
        controller.restart().resume();
        // A failed subscribe starts no colouring screen, so the cat stays locked.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Second pass, with a store installed: the price must load before the button is tapped.
        // The purchase reply then goes through onActivityResult under the request code of the
        // button's intent-sender request.
        TestStore.install();
        final SubscribeActivity store = unlockTheCat(activity);
        TestStore.waitFor(() -> "$1.99".equals(((TextView) store.findViewById(R.id.subscribe_price)).getText().toString()));
        store.findViewById(R.id.subscribe_button).performClick();
        shadowOf(store).callOnActivityResult(shadowOf(store).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", TestStore.purchase(store.getString(R.string.subscribe_sku), true)));
        shadowOf(activity).receiveResult(subscribeIntent, shadowOf(store).getResultCode(), null);
        // With the purchase returned to the feature screen, the cat, id 101, opens in the
        // colouring screen.
        assertEquals(101, openedGame(activity).getId());
    }

    /**
     * Set by unlockTheCat, so each result is delivered against the same intent that started the
     * subscribe screen.
     */
    private Intent subscribeIntent;

    /** Taps the cat (labels "1") and its unlock dialog's subscribe; opens the screen it starts. */
    private SubscribeActivity unlockTheCat(FeatureActivity activity) {
        // Child 1 is the first picture, the cat.
        tap(activity, 1);
        PixelUnlockDialog unlock = (PixelUnlockDialog) ShadowDialog.getLatestDialog();
        unlock.findViewById(R.id.tv_subscribe).performClick();
        // Tapping subscribe closes the unlock dialog by itself.
        assertFalse(unlock.isShowing());
        subscribeIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), subscribeIntent.getComponent().getClassName());
        // The same start is also read from the for-result queue, which must show request code 1.
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        return Robolectric.buildActivity(SubscribeActivity.class, subscribeIntent).setup().get();
    }

    @Test
    public void anUnlabelledPictureOpensTheColouringScreenAndOnceWorkedOnOffersItsWorkFirst() throws Exception {
        FeatureActivity activity = open("Animals week", 3).get();
        // Child 2, picture 102, has no label, so it opens straight away.
        tap(activity, 2);
        assertEquals(102, openedGame(activity).getId());

        // The colouring screen sends the worked picture back.
        RecyclerView grid = activity.findViewById(R.id.rv_feature_list);
        // A clone with all three work file paths set makes the tile count as worked once the
        // broadcast reaches the screen.
        PixelBean worked = ((PixelBean) grid.getChildAt(2).findViewById(R.id.iv_bg).getTag(R.id.item)).clone();
        worked.setBgImagePath(File.createTempFile("back", ".png").getPath());
        worked.setFrImagePath(File.createTempFile("front", ".png").getPath());
        worked.setDrawDataPath(File.createTempFile("draw", ".obj").getPath());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_refresh_pixel_single").putExtra("extra_data", worked));
        // Idling the main looper delivers the broadcast before the second tap.
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, 2);
        // Now a tap opens a dialog first, and continue opens the game with the saved drawing path.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_continue).performClick();
        assertEquals(worked.getDrawDataPath(), openedGame(activity).getDrawDataPath());
    }

    /**
     * Takes the next started activity off the queue, so each call sees a new start. The picture
     * travels under openGiftPixelBean.
     */
    private static PixelBean openedGame(FeatureActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PixelGameActivity.class.getName(), started.getComponent().getClassName());
        return started.getParcelableExtra("openGiftPixelBean");
    }

    @Test
    public void theToolbarGiftOffersTheDaysGiftThenSaysItIsTaken() throws Exception {
        FeatureActivity activity = open("Animals week", 3).get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_gift));
        assertTrue(ShadowDialog.getLatestDialog() instanceof GiftDialog);
        // Marking today's gift as taken in preferences makes the next menu tap show the
        // already-taken notice instead of the offer.
        PrefsUtil.put(SpKeys.Keys.getTodayGift, true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_gift));
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.tv_today_gift);
        assertEquals(activity.getString(R.string.str_already_got_gift), notice.getText().toString());
    }

    @Test
    public void openingTheScreenSyncsTheDaysPurchases() throws Exception {
        // The main window found no store; one that holds a subscription is there now.
        TestStore.install().owned.add(TestStore.purchase("year", true));
        final FeatureActivity activity = open("Animals week", 3).get();
        // Waits until the subscription manager reports no sync pending for this screen, then
        // checks the sku of the saved purchase.
        TestStore.waitFor(() -> !SubscribeManager.getInstance().needsSync(activity));
        assertEquals("year", TestStore.savedPurchase().getSku());
    }
}
