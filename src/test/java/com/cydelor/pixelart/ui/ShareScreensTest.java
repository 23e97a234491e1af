/*
 * Exercises the share screens on a fixed 4 x 4 picture whose cells and painted cells are written
 * straight into PixelInfoCache and DrawPathCache before each test. Helpers press a share button
 * and then the picture or video choice in the dialog it opens. They wait for a gallery save by
 * counting toasts and media-store inserts, and sample exported images at cell centres or corners
 * with a per-channel tolerance. Storage permission is granted on the application where a test
 * needs it, so screens started afterwards see it.
 */
package com.cydelor.pixelart.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;

import com.cydelor.common.storage.StorageDirs;
import com.cydelor.net.StandInServer;
import com.cydelor.pixelart.bean.DrawPathBean;
import com.cydelor.pixelart.bean.PixelInfo;
import com.cydelor.pixelart.helper.MediaSaver;
import com.cydelor.pixelart.storage.CacheDirs;
import com.cydelor.pixelart.util.DrawPathCache;
import com.cydelor.pixelart.util.PixelInfoCache;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import hk.pix.editer.R;

/**
 * The share screens as the colouring screen leaves them: a 4x4 picture (W = white, not to colour)
 * with seven cells painted. On the 320 px screen each cell is 80 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareScreensTest {
    private static final int A = 0xFF1565C0, B = 0xFFD84315, C = 0xFF2E7D32, W = Color.WHITE;
    /**
     * Read row by row, the picture is: A A B W, A B B W, C C A W, C W W A.
     */
    private static final int[] PICTURE = {A, A, B, W, A, B, B, W, C, C, A, W, C, W, W, A};
    /**
     * Cells 0, 1 and 4 are A, cells 2 and 5 are B, and cells 8 and 9 are C; the non-white cells 6,
     * 10 and 15 stay unpainted.
     */
    private static final int[] PAINT_ORDER = {0, 1, 4, 2, 5, 8, 9};

    @Before
    public void fillCachesAsTheColouringScreenLeavesThem() throws Exception {
        // FileProvider keeps the folders of the test that first used it in a static cache.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it is made accessible before it is read and cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Both caches are emptied first, so each test starts from this picture alone.
        PixelInfoCache.clearPixelInfos();
        DrawPathCache.clear();
        // One PixelInfo per cell, indexed in row order, with its source colour and the 4 x 4 size.
        for (int i = 0; i < PICTURE.length; i++) {
            PixelInfo info = new PixelInfo();
            info.setAddIndex(i);
            info.setPixelSrcData(PICTURE[i]);
            info.setBitmapWidth(4);
            info.setBitmapHeight(4);
            PixelInfoCache.addPixelInfo(info);
        }
        // One DrawPathBean per painted cell, keyed by cell index and added in PAINT_ORDER. Cell 9,
        // for example, is at x 9 % 4 = 1, y 9 / 4 = 2, with colour C.
        for (int i : PAINT_ORDER) {
            DrawPathBean bean = new DrawPathBean();
            bean.setPositionX(i % 4);
            bean.setPositionY(i / 4);
            bean.setPositionList(i);
            bean.setAddIndex(i);
            bean.setColor(PICTURE[i]);
            bean.setBitmapWidth(4);
            bean.setBitmapHeight(4);
            DrawPathCache.put(i, bean);
        }
    }

    @Test
    public void downloadOfAPictureAsksForStorageThenSavesAJpegToTheCameraFolder() {
        Activity activity = Robolectric.setupActivity(ShareActivityNew.class);
        // The picture option is chosen from the download dialog while storage is not yet granted.
        choose(activity, R.id.iv_download, R.id.ll_audio);
        // Without the storage permission it asks, and the grant replays the download.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        grantStorage();
        // The grant is delivered by hand, with the same request code 1001.
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        File jpeg = awaitSaved(activity, 1);
        assertTrue(jpeg.getPath().startsWith(StorageDirs.cameraDirectory) && jpeg.getName().endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(jpeg.getPath());
        // The export is 320 px wide, four cells of 80 px.
        assertEquals(320, saved.getWidth());
        // Painted cell 0 is read at its centre, (40, 40).
        assertNear(A, cellCentre(saved, 0));
        // White cell 3 stays white. For unpainted cell 10, colour A, the faint value is 0.3 ×
        // colour + 0.7 × 255 per channel: red 0x15 gives 184.8, about 0xB8; green 0x65 gives
        // 208.8, about 0xD1; blue 0xC0 gives 236.1, about 0xEC.
        assertNear(W, cellCentre(saved, 3));
        // An unpainted cell shows the faint background: 30 % of its colour over white.
        assertNear(0xFFB8D1EC, cellCentre(saved, 10));
    }

    @Test
    public void downloadOfAVideoReplaysTheCellsInPaintOrderThenTheHearts() throws Exception {
        // Permission is granted before the screen starts, so the download runs without a request.
        grantStorage();
        Activity activity = Robolectric.setupActivity(ShareActivityNew.class);
        choose(activity, R.id.iv_download, R.id.ll_video);
        File mp4 = awaitSaved(activity, 1);
        assertTrue(mp4.getName().endsWith(".mp4"));
        // Every sixth of the seven cell frames, then 16 hearts twice each.
        assertEquals(2 + 32, MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4))
                .getVideoTrack().getMeta().getTotalFrames());
        // The first frame is upright: the first painted cell, top left, is dark; the bottom left
        // cell is not.
        Picture first = FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4)).getNativeFrame();
        // Plane 0 of the decoded native frame is read as luma, 320 bytes a row.
        byte[] luma = first.getPlaneData(0);
        // Pixel (40, 40) is the centre of painted cell 0, and (40, 280) is the centre of unpainted
        // cell 12; the first must be darker by more than 60 luma steps.
        assertTrue(luma[40 * 320 + 40] + 60 < luma[280 * 320 + 40]);
    }

    @Test
    public void facebookWithoutTheAppShowsItsNoticeAndReusesThePictureUntilTheEffectChanges() {
        Activity activity = Robolectric.setupActivity(ShareActivityNew.class);
        choose(activity, R.id.iv_facebook, R.id.ll_audio);
        assertEquals(activity.getString(R.string.facebook_notinstall_alert), ShadowToast.getTextOfLatestToast());
        // A second try shows the notice again but leaves one file in temp_share, so the exported
        // picture is reused.
        choose(activity, R.id.iv_facebook, R.id.ll_audio);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(1, CacheDirs.getCacheDir("temp_share").list().length);
        // Choosing effect 1 makes the next share export a new file, two in all.
        clickEffect(activity, 1);
        choose(activity, R.id.iv_facebook, R.id.ll_audio);
        assertEquals(2, CacheDirs.getCacheDir("temp_share").list().length);
    }

    @Test
    public void aPictureSharedElsewhereFirstIsStillSavedByDownloadOnBothScreens() {
        grantStorage();
        Activity activity = Robolectric.setupActivity(ShareActivityNew.class);
        // The picture is shared through iv_more first; the later download must still reach the
        // gallery.
        choose(activity, R.id.iv_more, R.id.ll_audio);
        choose(activity, R.id.iv_download, R.id.ll_audio);
        awaitSaved(activity, 1);
        // The older ShareActivity does the same. Toast count and content-resolver inserts span
        // both screens here, so its save is the second.
        Activity older = Robolectric.setupActivity(ShareActivity.class);
        choose(older, R.id.iv_more, R.id.ll_audio);
        choose(older, R.id.iv_download, R.id.ll_audio);
        awaitSaved(older, 2);
    }

    @Test
    public void aChosenEffectChangesTheExportedPicture() {
        grantStorage();
        Activity activity = Robolectric.setupActivity(ShareActivityNew.class);
        // With the default effect, cell 0 is read near its corner at (4, 4).
        choose(activity, R.id.iv_download, R.id.ll_audio);
        // The square fills the cell to its corner.
        assertNear(A, cellCorner(BitmapFactory.decodeFile(awaitSaved(activity, 1).getPath()), 0));
        // With effect 1 the same corner turns white, so the shape no longer fills the cell.
        clickEffect(activity, 1);
        choose(activity, R.id.iv_download, R.id.ll_audio);
        assertNear(W, cellCorner(BitmapFactory.decodeFile(awaitSaved(activity, 2).getPath()), 0));
    }

    @Test
    public void effectChooseSharesToTheOlderScreenWhichExportsWithThatEffect() {
        Activity chooser = Robolectric.setupActivity(EffectChooseActivity.class);
        // Effect 1 reaches ShareActivity as R.drawable.wujiaoxin in the effectResId extra.
        clickEffect(chooser, 1);
        chooser.findViewById(R.id.tv_share).performClick();
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(R.drawable.wujiaoxin, intent.getIntExtra("effectResId", 0));

        grantStorage();
        // ShareActivity is built from that intent, so it exports with the chosen effect.
        Activity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Background off: only the painted cells, in the chosen shape, on white.
        share.findViewById(R.id.switch_button).performClick();
        choose(share, R.id.iv_download, R.id.ll_audio);
        Bitmap saved = BitmapFactory.decodeFile(awaitSaved(share, 1).getPath());
        // Painted cell 0 keeps A at its centre but is white at its corner. Unpainted cell 10 is
        // plain white, with no faint background.
        assertNear(A, cellCentre(saved, 0));
        assertNear(W, cellCorner(saved, 0));
        assertNear(W, cellCentre(saved, 10));
    }

    @Test
    public void aGallerySaveWhoseCopyFailsReportsNoPathAndNoSuccess() throws Exception {
        Activity activity = Robolectric.setupActivity(ShareActivityNew.class);
        // A copy-on-write list is used because the callback may arrive on another thread while
        // awaitMain polls the list.
        final List<String> saved = new java.util.concurrent.CopyOnWriteArrayList<>();
        // gone.jpg is never created, so the copy into the gallery has nothing to read.
        MediaSaver.saveImage(activity, new File(activity.getCacheDir(), "gone.jpg").getPath(), new MediaSaver.SaveCallback() {
            @Override
            public void onSaved(String path) {
                // String.valueOf turns a null path into "null", which the assertion below matches.
                saved.add(String.valueOf(path));
            }
        });
        StandInServer.awaitMain(() -> !saved.isEmpty());
        assertEquals(java.util.Collections.singletonList("null"), saved);
        // A failed copy is followed by no success toast and no media-store insert.
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
    }

    private void choose(Activity activity, int shareButton, int videoOrPicture) {
        // Presses the share button, then the video or picture option in the dialog that button
        // opened, then drains the main looper.
        activity.findViewById(shareButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(videoOrPicture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickEffect(Activity activity, int position) {
        // Draining first lets the effect list lay out, since no holder is found for a position
        // that is not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void grantStorage() {
        // Granted on the application, so every activity started later sees both storage
        // permissions.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Waits for the gallery save (its toast) and returns the file that it put in the media store.
     */
    private File awaitSaved(Activity activity, int saves) {
        // Polls at most 1200 times, 50 ms apart (about 60 s), until the toast count reaches saves;
        // the assertions below fail if it never does.
        for (int i = 0; i < 1200 && ShadowToast.shownToastCount() < saves; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(activity.getString(R.string.string_saved_success_toast), ShadowToast.getTextOfLatestToast());
        // Inserts are counted over the whole test, so the one at index saves - 1 is the file just
        // written; its DATA column holds the path.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(saves, inserts.size());
        return new File(inserts.get(saves - 1).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
    }

    private static int cellCentre(Bitmap bitmap, int index) {
        // Maps a cell index to a pixel: column index % 4 and row index / 4, each times 80, plus 40
        // for the centre. Cell 10 gives (200, 200).
        return bitmap.getPixel(index % 4 * 80 + 40, index / 4 * 80 + 40);
    }

    private static int cellCorner(Bitmap bitmap, int index) {
        // Same grid, but 4 px in from the cell's top-left corner; cell 0 gives (4, 4).
        return bitmap.getPixel(index % 4 * 80 + 4, index / 4 * 80 + 4);
    }

    private static void assertNear(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red, leaving alpha out; each channel may
        // differ by at most 12.
        for (int shift = 0; shift <= 16; shift += 8) {
            int e = (expected >> shift) & 0xff, a = (actual >> shift) & 0xff;
            assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), Math.abs(e - a) <= 12);
        }
    }
}
