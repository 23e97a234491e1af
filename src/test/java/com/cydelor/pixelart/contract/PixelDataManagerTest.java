/*
 * Exercises the pictures database through the PixelDataManager singleton and the content resolver
 * on the application Robolectric starts: built-in pictures seeded on first start, saving and
 * querying by group, my works with their files, features with their linked picture and group,
 * Parcel round trips, and row URIs. bean builds a minimal picture, ids reduces results to their
 * ids, and throughParcel writes a bean and reads it back through its creator.
 */
package com.cydelor.pixelart.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cydelor.pixelart.bean.FeaturePixelBean;
import com.cydelor.pixelart.bean.MData;
import com.cydelor.pixelart.bean.PixelBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The pictures database as the screens use it: PixelDataManager, PixelDataDao, PixelProvider and
 * SQLite, on the app that Robolectric starts from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class PixelDataManagerTest {

    private static PixelBean bean(int id, int group, String labels) {
        PixelBean bean = new PixelBean();
        bean.setId(id);
        bean.setTitle("p" + id);
        bean.setResourcesUrl("http://host/p" + id + ".png");
        bean.setGroupType(group);
        bean.setLabels(labels);
        return bean;
    }

    private static List<Integer> ids(List<PixelBean> beans) {
        List<Integer> ids = new ArrayList<>();
        // A null result becomes an empty list, since some queries return null when nothing
        // matches.
        if (beans != null) {
            for (PixelBean bean : beans) {
                ids.add(bean.getId());
            }
        }
        return ids;
    }

    private static <T> T throughParcel(Parcelable bean, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // Rewinds to the start so the creator reads what was written rather than from the end.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void firstStartSeedsTheBuiltInPictures() {
        List<PixelBean> all = PixelDataManager.getInstance().queryPixelData();
        assertTrue(ids(all).containsAll(java.util.Arrays.asList(-15, -7, -45, -2)));
        // Picture -15 is looked up by id, since the list order is not relied on.
        PixelBean leaf = all.get(ids(all).indexOf(-15));
        assertEquals("pixel_image/local_15", leaf.getResourcesUrl());
        assertTrue(leaf.isLocalResource());
        // Version 3 puts the built-in pictures into group 1.
        assertTrue(ids(PixelDataManager.getInstance().queryByGroupType(1)).contains(-2));
    }

    @Test
    public void savesQueriesByGroupAndKeepsMyWorksApart() throws IOException {
        PixelDataManager manager = PixelDataManager.getInstance();
        manager.savePixelData(bean(100, 3, "1"));
        manager.savePixelData(bean(101, 4, ""));
        assertEquals(Collections.singletonList(100), ids(manager.queryByGroupType(3)));
        // A group with no rows gives null, not an empty list.
        assertNull(manager.queryByGroupType(7));

        // The work shares id 100 with the saved picture; its front image and draw data are real
        // temporary files so their deletion can be checked, while the background path names no
        // file.
        PixelBean work = bean(100, 3, "1");
        File fr = File.createTempFile("front", ".png");
        File draw = File.createTempFile("draw", ".obj");
        work.setBgImagePath("/bg.png");
        work.setFrImagePath(fr.getPath());
        work.setDrawDataPath(draw.getPath());
        manager.saveMyPixelData(work);
        List<PixelBean> mine = manager.queryMyPixelData();
        assertEquals(Collections.singletonList(100), ids(mine));
        assertEquals(fr.getPath(), mine.get(0).getFrImagePath());

        // Deleting a work removes its files and its row in my works, not the picture.
        manager.deletePixelBean(work);
        assertTrue(ids(manager.queryMyPixelData()).isEmpty());
        assertFalse(fr.exists());
        assertFalse(draw.exists());
        assertTrue(ids(manager.queryPixelData()).contains(100));
    }

    @Test
    public void featuresKeepTheirPictureThroughTheDatabaseAndAParcel() {
        PixelDataManager manager = PixelDataManager.getInstance();
        // Feature 7 links picture 300 and feature 8 has none; both are saved in one call.
        FeaturePixelBean feature = new FeaturePixelBean();
        feature.setId(7);
        feature.setTitle("Spring");
        feature.setType(1);
        feature.setBgColor("#ffeeee");
        feature.setTitleColor("#222222");
        MData picture = new MData();
        picture.setId(300);
        picture.setTitle("tulip");
        feature.setPixelBean(picture);
        FeaturePixelBean plain = new FeaturePixelBean();
        plain.setId(8);
        plain.setType(0);
        manager.saveFeaturePixelBeans(java.util.Arrays.asList(feature, plain));

        List<FeaturePixelBean> features = manager.queryFeaturePixelBeans();
        assertEquals(2, features.size());
        // Picked by id because the query order is not relied on.
        FeaturePixelBean stored = features.get(0).getId() == 7 ? features.get(0) : features.get(1);
        assertEquals("Spring", stored.getTitle());
        assertEquals(300, stored.getPixelBean().getId());
        // Saving the feature also stored its picture as a row tagged with feature 7.
        MData linked = manager.queryPixelDataById(300);
        assertNotNull(linked);
        assertEquals(7, linked.getFeatureTypeId());

        FeaturePixelBean copy = throughParcel(stored, FeaturePixelBean.CREATOR);
        // Compared with equals on MData, so the parcel copy must keep the same field values.
        assertEquals(stored.getPixelBean(), copy.getPixelBean());

        // Member 301 is in group 2 but tagged with feature 7, so it joins that feature's group.
        PixelBean member = bean(301, 2, "");
        member.setFeatureTypeId(7);
        manager.saveFeaturePixelDatas(Collections.singletonList(member));
        // The feature's own picture joined its group when the feature was first saved.
        assertEquals(java.util.Arrays.asList(301, 300), ids(manager.queryByFeatureGroup(7)));
        // A member handed to the colouring screen keeps its feature group.
        assertEquals(7, throughParcel(manager.queryByFeatureGroup(7).get(0), PixelBean.CREATOR).getFeatureTypeId());

        // Removing feature 8 leaves only feature 7.
        manager.removeFeaturePixelBeans(Collections.singletonList(plain));
        assertEquals(1, manager.queryFeaturePixelBeans().size());
    }

    @Test
    public void aRowUriReachesThatRowOfItsTableOnly() {
        // The resolver reaches PixelProvider as the manifest registers it.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri table = PixelContract.MyPixelDataContract.uri;
        // The table URI gets the directory type, and below the row URI returned by insert gets the
        // item type.
        assertEquals("vnd.android.cursor.dir//my_pixel_data", resolver.getType(table));
        ContentValues values = new ContentValues();
        values.put("dataId", 500);
        // Two rows, dataId 500 and 501; row names the second.
        resolver.insert(table, values);
        values.put("dataId", 501);
        Uri row = resolver.insert(table, values);
        assertEquals("vnd.android.cursor.item//my_pixel_data", resolver.getType(row));

        values.put("title", "rose");
        // An update through a row URI changes that one row.
        assertEquals(1, resolver.update(row, values, null, null));
        Cursor cursor = resolver.query(row, new String[]{"dataId", "title"}, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Column 1 is title, following the projection order.
        assertEquals("rose", cursor.getString(1));
        cursor.close();
        // The caller's selection and its arguments stand beside the row id.
        assertEquals(0, resolver.delete(row, "dataId=?", new String[]{"500"}));
        assertEquals(1, resolver.delete(row, "dataId=?", new String[]{"501"}));
        // Only row 500 is left in my works.
        assertEquals(Collections.singletonList(500), ids(PixelDataManager.getInstance().queryMyPixelData()));
    }
}
