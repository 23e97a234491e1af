/*
 * Exercises the small utilities the screens depend on: Pager's index and page-count bookkeeping,
 * PrefsUtil and ConfigLoader over stored preferences, DrawPathCache insertion order kept through
 * AppUtils.saveObject and loadObject, and BitmapSaver's choice of PNG or JPEG by file extension.
 * Native graphics mode makes the bitmaps really encode and decode, so the pixel and file-header
 * checks test real output.
 */
package com.cydelor.pixelart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.cydelor.pixelart.bean.DrawPathBean;
import com.cydelor.pixelart.bean.pager.Pager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The rules that the screens rest on: paging, settings, the paint order of DrawPathCache and its
 * draw-data file, and the saved picture formats.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseLayerRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pagerPagesFromItsFirstIndexToTheLastKnownPage() {
        // Page size 20, first index 1.
        Pager<String> pager = new Pager<>(20, 1);
        pager.makeLoading();
        assertTrue(pager.isLoading());
        // A full first page: one more page may follow.
        pager.setPageCount(pager.getCurrentIndex() + 1);
        pager.finishLoading();
        assertFalse(pager.isLastPage());
        pager.indexUp();
        // A short second page: it is the last.
        pager.setPageCount(pager.getCurrentIndex());
        assertTrue(pager.isLastPage());
        // Stepping past the last page and then rolling back returns to the previous index: 2
        // becomes 3, then 2 again.
        pager.indexUp();
        pager.rollBackToPreIndex();
        assertEquals(2, pager.getCurrentIndex());
        // After both resets the index is back at the first index 1, and the page size of 20 is
        // unchanged.
        pager.resetIndex();
        pager.resetPageCount();
        assertEquals(1, pager.getCurrentIndex());
        assertEquals(20, pager.getPageSize());
        assertFalse(new Pager<String>().isLoading());
    }

    @Test
    public void prefsKeepEachTypeAndForgetRemovedKeys() {
        PrefsUtil.put(SpKeys.Keys.userTips, 4);
        PrefsUtil.put(SpKeys.Keys.getTodayGift, true);
        PrefsUtil.put("version", "1.0");
        // The second argument is the default, returned only when the key is absent, as the check
        // after remove() shows.
        assertEquals(4, PrefsUtil.getInt(SpKeys.Keys.userTips, AppConfig.maxColorCount));
        assertTrue(PrefsUtil.getBoolean(SpKeys.Keys.getTodayGift, false));
        assertEquals("1.0", PrefsUtil.getString("version"));
        PrefsUtil.remove(SpKeys.Keys.userTips);
        assertEquals(AppConfig.maxColorCount, PrefsUtil.getInt(SpKeys.Keys.userTips, AppConfig.maxColorCount));
        // An unset string key reads back as an empty string, not null.
        assertEquals("", PrefsUtil.getString("never set"));
        // No stored cell size: ConfigLoader keeps the current one.
        assertEquals(80f, ConfigLoader.load(null, 80f), 0f);
        PrefsUtil.put(SpKeys.Keys.remoteCellSize, 64);
        assertEquals(64f, ConfigLoader.load(null, 80f), 0f);
    }

    /**
     * Builds a 4 x 4 draw bean for one cell; the test treats two beans built from equal arguments
     * as equal.
     */
    private static DrawPathBean cell(int addIndex, int color) {
        DrawPathBean bean = new DrawPathBean();
        bean.setAddIndex(addIndex);
        bean.setColor(color);
        bean.setBitmapWidth(4);
        bean.setBitmapHeight(4);
        return bean;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void drawPathCacheKeepsPaintOrderThroughTheDrawDataFile() throws Exception {
        DrawPathCache.clear();
        DrawPathCache.put(9, cell(9, Color.RED));
        DrawPathCache.put(2, cell(2, Color.BLUE));
        DrawPathCache.put(5, cell(5, Color.RED));
        // Painting a cell again keeps its place; erasing takes it out.
        DrawPathCache.put(9, cell(9, Color.GREEN));
        DrawPathCache.remove(5);
        assertFalse(DrawPathCache.contains(5));
        assertEquals(Color.GREEN, DrawPathCache.get(9).getColor());

        String path = folder.newFile("draw.obj").getPath();
        // The whole map goes to the file in one call and comes back as a LinkedHashMap, so its
        // insertion order must survive the round trip.
        AppUtils.saveObject(DrawPathCache.getAll(), path);
        DrawPathCache.clear();
        assertEquals(0, DrawPathCache.size());
        DrawPathCache.setAll((LinkedHashMap<Integer, DrawPathBean>) AppUtils.loadObject(path));
        List<Integer> order = new ArrayList<>(DrawPathCache.getAll().keySet());
        // Cell 9 keeps first place although it was painted again last, and cell 5 is gone.
        assertEquals(java.util.Arrays.asList(9, 2), order);
        assertEquals(cell(9, Color.GREEN), DrawPathCache.get(9));
    }

    @Test
    public void bitmapSaverWritesTheFormatOfTheExtension() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        bitmap.setPixel(1, 1, 0xFF123456);
        // The parent folders do not exist yet, so the saver has to create them; on success it
        // returns the path it was given.
        File png = new File(folder.getRoot(), "made/on/save/cell.png");
        assertEquals(png.getPath(), BitmapSaver.saveBitmap(bitmap, png.getPath()));
        Bitmap back = BitmapFactory.decodeFile(png.getPath());
        assertEquals(0xFF123456, back.getPixel(1, 1));
        // PNG keeps both the exact opaque colour and full transparency.
        assertEquals(Color.TRANSPARENT, back.getPixel(0, 0));

        File jpg = new File(folder.getRoot(), "share.jpg");
        assertEquals(jpg.getPath(), BitmapSaver.saveBitmap(bitmap, jpg.getPath()));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(jpg)) {
            assertEquals(2, in.read(head));
        }
        // A JPEG stream starts with the bytes FF D8, so these two bytes show that the .jpg path
        // was written as JPEG.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);

        File blocked = folder.newFile("a-file");
        // The parent is an ordinary file, so no folder can be made there, and the saver returns an
        // empty string instead of a path.
        assertEquals("", BitmapSaver.saveBitmap(bitmap, new File(blocked, "x.png").getPath()));
    }
}
