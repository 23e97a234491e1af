/*
 * Shows each of the app's small dialogs, and the navigation view, on a plain Robolectric activity.
 * Each test taps buttons and records in calls what reaches the listeners, in order. The activity,
 * the empty PixelBean and the calls list are instance fields, so every test starts with fresh
 * ones. Tests check both the listener calls and whether the dialog is still showing, because some
 * buttons dismiss the dialog and others do not. The rate dialog tests stand in for the store app
 * and the network through Robolectric shadows.
 */
package com.cydelor.pixelart.view;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.cydelor.pixelart.bean.PixelBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import hk.pix.editer.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest {
    /**
     * Dialogs and views use this activity as their context, and the activities they start are read
     * back from its shadow.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PixelBean pixel = new PixelBean();
    /**
     * Listener calls in arrival order; the tests compare it with asList(...), so both order and
     * count matter.
     */
    private final List<Object> calls = new ArrayList<>();

    @Test
    public void downloadDialogPreviewsTheWorkAndHandsContinueAndDeleteToItsListener() throws Exception {
        // Both images are 4 x 4 PNGs, so a preview bitmap 4 wide shows that the dialog loaded the
        // file.
        pixel.setBgImagePath(savePng("bg.png"));
        pixel.setFrImagePath(savePng("fr.png"));
        DownloadDialog.PixelDetailListener listener = new DownloadDialog.PixelDetailListener() {
            @Override
            public void onOpenGame(PixelBean pixelBean) {
                calls.add(pixelBean);
            }

            @Override
            public void onDeleteRequested(PixelBean pixelBean, Dialog dialog) {
                calls.add(pixelBean);
                calls.add(dialog);
            }
        };
        // The third argument false keeps the delete button visible; passing true hides it, as the
        // check below shows.
        DownloadDialog dialog = new DownloadDialog(activity, listener, false, pixel);
        dialog.show();
        ImageView painted = dialog.findViewById(R.id.iv_fg);
        assertEquals(4, ((BitmapDrawable) painted.getDrawable()).getBitmap().getWidth());

        dialog.findViewById(R.id.tv_delete).performClick();
        // Delete hands the bean and the dialog itself to the listener and does not dismiss the
        // dialog.
        assertEquals(asList(pixel, dialog), calls);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_continue).performClick();
        // Continue adds only the bean and closes the dialog.
        assertEquals(asList(pixel, dialog, pixel), calls);
        assertFalse(dialog.isShowing());

        // Only my works handles delete: from the other screens it is not offered.
        View delete = new DownloadDialog(activity, listener, true, pixel).findViewById(R.id.tv_delete);
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void shareDialogSharesForResultTwoAndTellsItsListenerOnceOnTheResult() {
        // The listener's position is the 7 given to the constructor; the adapter argument is null
        // here.
        ShareDialog dialog = new ShareDialog(activity, pixel, (bean, adapter, position) -> {
            calls.add(bean);
            calls.add(position);
        }, 7, null);
        dialog.show();
        dialog.findViewById(R.id.tv_share).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // onShareResult is called twice, yet the listener fires once and the dialog is closed, so
        // a repeated result is ignored.
        dialog.onShareResult();
        dialog.onShareResult();
        assertEquals(asList(pixel, 7), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitDialogExitsOrSubscribes() {
        ExitDialog.ExitDialogListener listener = new ExitDialog.ExitDialogListener() {
            @Override
            public void onExit() {
                calls.add("exit");
            }

            @Override
            public void onSubscribe() {
                calls.add("subscribe");
            }
        };
        ExitDialog exit = new ExitDialog(activity, listener);
        exit.show();
        exit.findViewById(R.id.tv_exit).performClick();
        ExitDialog subscribe = new ExitDialog(activity, listener);
        subscribe.show();
        subscribe.findViewById(R.id.tv_subscribe).performClick();

        assertEquals(asList("exit", "subscribe"), calls);
        // Each button reports to the listener and also dismisses its own dialog.
        assertFalse(exit.isShowing() || subscribe.isShowing());
    }

    @Test
    public void navigationViewHandsTheRateAndFeedbackItemViewsToItsListener() {
        NavigationView navigationView = new NavigationView(activity, null);
        activity.setContentView(navigationView);
        // The listener receives the clicked item view itself, so calls ends up holding the very
        // views found below.
        navigationView.setNavigationItemSelectedListener(calls::add);
        View rate = activity.findViewById(R.id.tv_item_rate);
        View feedback = activity.findViewById(R.id.tv_item_feedback);
        rate.performClick();
        feedback.performClick();

        assertEquals(asList(rate, feedback), calls);
        assertNotNull(activity.findViewById(R.id.tv_version));
    }

    @Test
    public void rateDialogOpensTheStorePageAndTellsItsListener() {
        // Registering a resolver for a VIEW intent on this URI lets the dialog's start of the
        // store page succeed in the test.
        Uri storePage = Uri.parse("market://details?id=hk.pix.editer");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "store.app.Details";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, storePage), store);
        // Runs AsyncTask work inline; the main looper is then idled so the Lottie animation has
        // its composition before the check.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        RateUnlockDialog dialog = rateDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((LottieAnimationView) dialog.findViewById(R.id.lav_rate)).getComposition());
        dialog.findViewById(R.id.tv_rate_us).performClick();

        assertEquals(storePage, shadowOf(activity).getNextStartedActivity().getData());
        // The rate tap reports the bean and the position 3 passed in rateDialog(), then dismisses.
        assertEquals(asList(pixel, 3), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateDialogWithoutNetworkShowsTheNoticeAndTellsNobody() {
        Context app = RuntimeEnvironment.getApplication();
        // Marking the default network inactive makes the dialog's network check fail before
        // anything is started.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);

        rateDialog().findViewById(R.id.tv_rate_us).performClick();

        assertEquals(app.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());
        // No listener call and no started activity: without a network the tap only shows the
        // toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Builds and shows the rate dialog with position 3 and a listener that records the bean and
     * the position.
     */
    private RateUnlockDialog rateDialog() {
        RateUnlockDialog dialog = new RateUnlockDialog(activity, pixel, (bean, position, adapter) -> {
            calls.add(bean);
            calls.add(position);
        }, 3, null, true);
        dialog.show();
        return dialog;
    }

    /**
     * Writes a blank 4 x 4 PNG to the activity's cache folder and returns its path for the bean's
     * image fields.
     */
    private String savePng(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
