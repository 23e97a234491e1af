/*
 * Reads and writes pixel records and feature-type records through the ContentResolver, using the
 * URIs and columns from PixelContract. Each save is an update-else-insert keyed by dataId that
 * also stamps a times column with the current milliseconds. Every list query sorts by that column
 * descending, so the most recently saved rows come first. Queries map each cursor row into a
 * PixelBean, MData or FeaturePixelBean and return null rather than an empty list when nothing
 * matches. A feature-type record that is newly inserted also has its attached pixel record saved
 * into the pixel table, linked through feature_group_id.
 */
package com.cydelor.pixelart.contract;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cydelor.common.utils.Logger;
import com.cydelor.pixelart.bean.FeaturePixelBean;
import com.cydelor.pixelart.bean.MData;
import com.cydelor.pixelart.bean.PixelBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the Context; each call fetches the ContentResolver again, and no cursor or cached
 * result is kept between calls.
 */
public class PixelDataDao {

    /**
     * Copied from PixelContract; because the sub-interfaces hide uri, each table's URI is taken
     * from its own interface rather than inherited.
     */
    private Uri pixelDataUri = PixelContract.PixelDataContract.uri;
    /**
     * The shared projection lacks times and feature_group_id, so readers that use it cannot load
     * either column; methods that need feature_group_id declare their own projection.
     */
    private String[] columns = PixelContract.PixelDataContract.columns;
    private Uri myPixelDataUri = PixelContract.MyPixelDataContract.uri;
    private Uri featureTypePixelDataUri = PixelContract.FeatureTypePixelDataContract.uri;

    private Context context;

    public PixelDataDao(Context context) {
        this.context = context;
    }

    /**
     * Rows from my_pixel_data, newest save first; null when the table is empty.
     */
    public List<PixelBean> queryMyPixelData() {
        return queryPixelBeans(myPixelDataUri);
    }

    public List<PixelBean> queryPixelData() {
        return queryPixelBeans(pixelDataUri);
    }

    /**
     * Shared reader for both pixel tables that maps every row of the shared projection into a
     * PixelBean. The cursor is closed in the finally block on every path, including when a
     * getColumnIndex or get call throws.
     */
    private List<PixelBean> queryPixelBeans(Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        // Sorting by times does not need times in the projection; the order follows the stamps
        // written by the upsert methods.
        Cursor cursor = resolver.query(uri, columns, null, null, "times desc");
        try {
            // moveToFirst both tests for an empty result and positions on the first row; zero rows
            // skip straight to the final return null.
            if (null != cursor && cursor.moveToFirst()) {
                List<PixelBean> pixelBeans = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        PixelBean pixelBean = new PixelBean();
                        int dataId = cursor.getInt(cursor.getColumnIndex("dataId"));
                        pixelBean.setId(dataId);
                        String name = cursor.getString(cursor.getColumnIndex("title"));
                        pixelBean.setTitle(name);
                        String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
                        pixelBean.setLocalPath(localPath);
                        String bgImagePath = cursor.getString(cursor.getColumnIndex("bgImagePath"));
                        pixelBean.setBgImagePath(bgImagePath);
                        String frImagePath = cursor.getString(cursor.getColumnIndex("frImagePath"));
                        pixelBean.setFrImagePath(frImagePath);
                        String drawDataPath = cursor.getString(cursor.getColumnIndex("drawDataPath"));
                        pixelBean.setDrawDataPath(drawDataPath);

                        String resourcesUrl = cursor.getString(cursor.getColumnIndex("resourcesUrl"));
                        pixelBean.setResourcesUrl(resourcesUrl);
                        String label = cursor.getString(cursor.getColumnIndex("labels"));
                        pixelBean.setLabels(label);
                        // Here pixel_group_type goes to setGroupType, while queryPixelDataById
                        // puts the same column into MData's setType.
                        int group_type = cursor.getInt(cursor.getColumnIndex("pixel_group_type"));
                        pixelBean.setGroupType(group_type);
                        pixelBeans.add(pixelBean);
                    } while (cursor.moveToNext());
                    return pixelBeans;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached for a null cursor or zero rows, so callers must test for null rather than for an
        // empty list.
        return null;
    }

    /**
     * Same mapping as queryPixelBeans, restricted to pixel_data rows whose labels text contains
     * the character 2 anywhere.
     */
    List<PixelBean> queryLabelledPixelData() {
        ContentResolver resolver = context.getContentResolver();
        // The argument is %2%, so LIKE matches a substring: labels of 2, 12 or 2,5 all match.
        Cursor cursor = resolver.query(pixelDataUri, columns, "labels" + " LIKE ?", new String[]{"%" + 2 + "%"}, "times desc");
        try {
            if (null != cursor && cursor.moveToFirst()) {
                List<PixelBean> pixelBeans = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        PixelBean pixelBean = new PixelBean();
                        int dataId = cursor.getInt(cursor.getColumnIndex("dataId"));
                        pixelBean.setId(dataId);
                        String name = cursor.getString(cursor.getColumnIndex("title"));
                        pixelBean.setTitle(name);
                        String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
                        pixelBean.setLocalPath(localPath);
                        String bgImagePath = cursor.getString(cursor.getColumnIndex("bgImagePath"));
                        pixelBean.setBgImagePath(bgImagePath);
                        String frImagePath = cursor.getString(cursor.getColumnIndex("frImagePath"));
                        pixelBean.setFrImagePath(frImagePath);
                        String drawDataPath = cursor.getString(cursor.getColumnIndex("drawDataPath"));
                        pixelBean.setDrawDataPath(drawDataPath);

                        String resourcesUrl = cursor.getString(cursor.getColumnIndex("resourcesUrl"));
                        pixelBean.setResourcesUrl(resourcesUrl);
                        String label = cursor.getString(cursor.getColumnIndex("labels"));
                        pixelBean.setLabels(label);
                        int group_type = cursor.getInt(cursor.getColumnIndex("pixel_group_type"));
                        pixelBean.setGroupType(group_type);
                        pixelBeans.add(pixelBean);
                    } while (cursor.moveToNext());
                    return pixelBeans;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    public void saveMyPixelData(PixelBean pixelBean) {
        upsertPixelBean(pixelBean, myPixelDataUri);
    }

    public void savePixelData(PixelBean pixelBean) {
        upsertPixelBean(pixelBean, pixelDataUri);
    }

    /**
     * Writes to the same pixel_data URI as savePixelData; a labelled bean differs only by its own
     * labels value.
     */
    public void saveLabelledPixelData(PixelBean pixelBean) {
        upsertPixelBean(pixelBean, pixelDataUri);
    }

    // Updates the row with the bean's id if it exists, otherwise inserts a new one.
    private void upsertPixelBean(PixelBean pixelBean, Uri uri) {
        if (null == pixelBean) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The bean's own id is written as dataId, so the caller chooses the key that later
        // updates, lookups and deletes match on.
        values.put("dataId", pixelBean.getId());
        values.put("title", pixelBean.getTitle());
        values.put("resourcesUrl", pixelBean.getResourcesUrl());
        values.put("localPath", pixelBean.getLocalPath());
        values.put("bgImagePath", pixelBean.getBgImagePath());
        values.put("frImagePath", pixelBean.getFrImagePath());
        values.put("drawDataPath", pixelBean.getDrawDataPath());
        values.put("labels", pixelBean.getLabels());

        values.put("pixel_group_type", pixelBean.getGroupType());
        // Stamped on both the update and the insert path; the times desc ordering of every list
        // query depends on it.
        values.put("times", System.currentTimeMillis());
        // Only the cursor's existence and first row are checked; the count value is never read.
        // The branch is decided by update: if it changes at least one row the method returns,
        // otherwise, for example for a new id 42, update returns 0 and control falls through to
        // insert.
        Cursor cursor = resolver.query(uri, new String[]{"COUNT(*)"}, "dataId" + "=?", new String[]{"" + pixelBean.getId()}, null);
        try {
            if (null != cursor && cursor.moveToFirst() && 0 < resolver.update(
                    uri, values,
                    "dataId" + "=?",
                    new String[]{"" + pixelBean.getId()})) {
                Logger.log("PixelDataDao", "update data id=" + pixelBean.getId());
                return;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // Runs only after the finally block has closed the count cursor.
        Uri result = resolver.insert(uri, values);
        Logger.log("PixelDataDao", "insert" + result.getPath());
    }

    /**
     * Deletes the bean's foreground image and draw-data files if present, then its row in
     * my_pixel_data only; returns the number of rows removed, or 0 for a null bean. Background
     * image and localPath files stay on disk, and a row with the same id in pixel_data is
     * untouched.
     */
    public int deletePixelBean(PixelBean pixelBean) {
        if (null == pixelBean) {
            return 0;
        }

        if (pixelBean.getFrImagePath() != null) {
            File fImage = new File(pixelBean.getFrImagePath());
            if (fImage.exists()) {
                // The boolean from delete is ignored, so a file that cannot be removed does not
                // stop the row delete.
                fImage.delete();
            }
        }

        if (pixelBean.getDrawDataPath() != null) {
            File fData = new File(pixelBean.getDrawDataPath());
            if (fData.exists()) {
                fData.delete();
            }
        }

        // The id is bound as a string argument, for example id 7 binds "7".
        return context.getContentResolver().delete(myPixelDataUri, "dataId" + "=?", new String[]{"" + pixelBean.getId()});
    }

    /**
     * Targets the feature_type_pixel_data table.
     */
    public void saveFeaturePixelBean(FeaturePixelBean featurePixelBean) {
        upsertFeaturePixelBean(featurePixelBean, featureTypePixelDataUri);
    }

    /**
     * Update-else-insert of a feature-type row keyed by dataId. The attached pixel bean is linked
     * and saved only when the row is newly inserted; on the update path the method returns first,
     * so changes to the attached bean are not written.
     */
    public void upsertFeaturePixelBean(FeaturePixelBean featurePixelBean, Uri uri) {

        if (null == featurePixelBean) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("dataId", featurePixelBean.getId());

        // Without an attached bean, feature_pixel_id is left out of the values, so an update keeps
        // the stored value and an insert does not set it.
        if(null != featurePixelBean.getPixelBean()){
            values.put("feature_pixel_id", featurePixelBean.getPixelBean().getId());
        }

        values.put("feature_type", featurePixelBean.getType());
        values.put("pre_img_url", featurePixelBean.getPreviewImgUrl());
        values.put("title", featurePixelBean.getTitle());
        values.put("bg_color", featurePixelBean.getBgColor());
        values.put("times", System.currentTimeMillis());
        values.put("title_color", featurePixelBean.getTitleColor());
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, new String[]{"COUNT(*)"}, "dataId" + "=?", new String[]{"" + featurePixelBean.getId()}, null);
        try {
            // As in upsertPixelBean, the count is not read; a positive update count is what shows
            // the row existed.
            if (null != cursor
                    && cursor.moveToFirst()
                    && 0 < resolver.update(uri, values, "dataId" + "=?",
                    new String[]{"" + featurePixelBean.getId()})) {
                Logger.log("PixelDataDao", "update Feature Type id=" + featurePixelBean.getId());
                return;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The URI returned by insert is discarded here.
        resolver.insert(uri, values);

        // Links the pixel record back to this feature by its id. saveMData then writes it to
        // pixel_data with that id in feature_group_id, which queryByFeatureGroup later matches.
        if(null != featurePixelBean.getPixelBean()){
            featurePixelBean.getPixelBean().setFeatureTypeId(featurePixelBean.getId());
            saveMData(featurePixelBean.getPixelBean());
        }
    }

    /**
     * Reads all feature-type rows, newest first; returns null when there are none.
     */
    public List<FeaturePixelBean> queryFeaturePixelBeans() {
        Uri uri = featureTypePixelDataUri;
        // Lists feature_pixel_id so that type 1 rows can rebuild their MData link; the shared
        // projection covers only pixel rows.
        String[] projection = new String[]{"dataId",
                "feature_pixel_id",
                "feature_type",
                "pre_img_url",
                "title",
                "bg_color",
                "title_color",
                "times"};

        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(uri, projection, null, null, "times desc");

        try {
            if (null != cursor && cursor.moveToFirst()) {
                List<FeaturePixelBean> fPBeans = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        FeaturePixelBean fPBean = new FeaturePixelBean();
                        int dataId = cursor.getInt(cursor.getColumnIndex("dataId"));
                        fPBean.setId(dataId);
                        String preImg = cursor.getString(cursor.getColumnIndex("pre_img_url"));
                        fPBean.setPreviewImgUrl(preImg);
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        fPBean.setTitle(title);
                        int type = cursor.getInt(cursor.getColumnIndex("feature_type"));
                        fPBean.setType(type);
                        String bgColor = cursor.getString(cursor.getColumnIndex("bg_color"));
                        fPBean.setBgColor(bgColor);
                        String textColor = cursor.getString(cursor.getColumnIndex("title_color"));
                        fPBean.setTitleColor(textColor);

                        // Only type 1 gets an attached MData. That MData carries just the stored
                        // feature_pixel_id as its id; nothing else of the pixel row is loaded.
                        if (1 == fPBean.getType()) {
                            MData pixelBean = new MData();
                            pixelBean.setId(cursor.getInt(cursor.getColumnIndex("feature_pixel_id")));
                            fPBean.setPixelBean(pixelBean);
                        }
                        fPBeans.add(fPBean);
                    } while (cursor.moveToNext());
                    return fPBeans;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Looks up pixel_data by dataId and returns it as MData, including feature_group_id; returns
     * null when no row matches.
     */
    public MData queryPixelDataById(int pixelId) {
        // Shadows the columns field to add feature_group_id, which the shared projection lacks.
        String[] columns = new String[]{"dataId",
                "title",
                "localPath",
                "bgImagePath",
                "frImagePath",
                "drawDataPath",
                "resourcesUrl",
                "labels",
                "pixel_group_type",
                "feature_group_id"};

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(pixelDataUri, columns, "dataId" + "=?", new String[]{"" + pixelId}, "times desc");
        try {
            if (null != cursor && cursor.moveToFirst()) {
                MData pixelBean = null;
                if (cursor.moveToFirst()) {
                    // Each pass replaces pixelBean. If several rows share the id, the last one in
                    // times desc order, that is the oldest save, is returned.
                    do {
                        pixelBean = new MData();
                        int dataId = cursor.getInt(cursor.getColumnIndex("dataId"));
                        pixelBean.setId(dataId);
                        String name = cursor.getString(cursor.getColumnIndex("title"));
                        pixelBean.setTitle(name);
                        String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
                        pixelBean.setLocalPath(localPath);
                        String bgImagePath = cursor.getString(cursor.getColumnIndex("bgImagePath"));
                        pixelBean.setBgImagePath(bgImagePath);
                        String frImagePath = cursor.getString(cursor.getColumnIndex("frImagePath"));
                        pixelBean.setFrImagePath(frImagePath);
                        String drawDataPath = cursor.getString(cursor.getColumnIndex("drawDataPath"));
                        pixelBean.setDrawDataPath(drawDataPath);
                        String resourcesUrl = cursor.getString(cursor.getColumnIndex("resourcesUrl"));
                        pixelBean.setResourcesUrl(resourcesUrl);
                        String label = cursor.getString(cursor.getColumnIndex("labels"));
                        pixelBean.setLabels(label);
                        int group_type = cursor.getInt(cursor.getColumnIndex("pixel_group_type"));
                        // In MData the pixel_group_type column lands in the type field.
                        pixelBean.setType(group_type);
                        int featureTypeId = cursor.getInt(cursor.getColumnIndex("feature_group_id"));
                        pixelBean.setFeatureTypeId(featureTypeId);
                    } while (cursor.moveToNext());
                }
                return pixelBean;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Update-else-insert under pixelDataUri, keyed by dataId. Unlike upsertPixelBean, it also
     * stores feature_group_id from getFeatureTypeId.
     */
    public void saveMData(MData mData) {
        // A null argument is ignored silently, as in the other save methods.
        if (null == mData) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("dataId", mData.getId());
        values.put("title", mData.getTitle());
        values.put("resourcesUrl", mData.getResourcesUrl());
        values.put("localPath", mData.getLocalPath());
        values.put("bgImagePath", mData.getBgImagePath());
        values.put("frImagePath", mData.getFrImagePath());
        values.put("drawDataPath", mData.getDrawDataPath());
        values.put("labels", mData.getLabels());
        values.put("pixel_group_type", mData.getType());
        values.put("feature_group_id", mData.getFeatureTypeId());
        values.put("times", System.currentTimeMillis());
        // There is no URI parameter, so MData records go to pixel_data even when reached from
        // upsertFeaturePixelBean with another URI.
        Cursor cursor = resolver.query(pixelDataUri, new String[]{"COUNT(*)"}, "dataId" + "=?", new String[]{"" + mData.getId()}, null);
        try {
            if (null != cursor && cursor.moveToFirst() && 0 < resolver.update(
                    pixelDataUri, values,
                    "dataId" + "=?",
                    new String[]{"" + mData.getId()})) {
                Logger.log("PixelDataDao", "update data id=" + mData.getId());
                return;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        Uri result = resolver.insert(pixelDataUri, values);
        Logger.log("PixelDataDao", "insert" + result.getPath());
    }


    /**
     * Returns pixel_data rows whose feature_group_id equals the argument, newest first; returns
     * null when none match or reading fails.
     */
    public List<PixelBean> queryByFeatureGroup(int featureGroupType) {
        return queryPixelBeansByFeatureGroup(featureGroupType, pixelDataUri);

    }

    /**
     * Same mapping as queryPixelBeans plus feature_group_id, read with its own projection.
     */
    private List<PixelBean> queryPixelBeansByFeatureGroup(int featureGroupType, Uri uri) {
        String[] columns = new String[]{"dataId",
                "title",
                "localPath",
                "bgImagePath",
                "frImagePath",
                "drawDataPath",
                "resourcesUrl",
                "labels",
                "pixel_group_type",
                "feature_group_id"};
        ContentResolver resolver = context.getContentResolver();
        // The int is bound as its decimal string, for example 3 becomes "3", for the ?
        // placeholder.
        Cursor cursor = resolver.query(uri,
                columns, "feature_group_id" + "=?",
                new String[]{String.valueOf(featureGroupType)},
                "times desc");
        try {
            if (null != cursor && cursor.moveToFirst()) {
                List<PixelBean> pixelBeans = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        PixelBean pixelBean = new PixelBean();
                        int dataId = cursor.getInt(cursor.getColumnIndex("dataId"));
                        pixelBean.setId(dataId);
                        String name = cursor.getString(cursor.getColumnIndex("title"));
                        pixelBean.setTitle(name);
                        String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
                        pixelBean.setLocalPath(localPath);
                        String bgImagePath = cursor.getString(cursor.getColumnIndex("bgImagePath"));
                        pixelBean.setBgImagePath(bgImagePath);
                        String frImagePath = cursor.getString(cursor.getColumnIndex("frImagePath"));
                        pixelBean.setFrImagePath(frImagePath);
                        String drawDataPath = cursor.getString(cursor.getColumnIndex("drawDataPath"));
                        pixelBean.setDrawDataPath(drawDataPath);
                        String resourcesUrl = cursor.getString(cursor.getColumnIndex("resourcesUrl"));
                        pixelBean.setResourcesUrl(resourcesUrl);
                        String label = cursor.getString(cursor.getColumnIndex("labels"));
                        pixelBean.setLabels(label);
                        int group_type = cursor.getInt(cursor.getColumnIndex("pixel_group_type"));
                        pixelBean.setGroupType(group_type);
                        int feature_group_id = cursor.getInt(cursor.getColumnIndex("feature_group_id"));
                        pixelBean.setFeatureTypeId(feature_group_id);
                        pixelBeans.add(pixelBean);
                    } while (cursor.moveToNext());
                    return pixelBeans;
                }
            }
        } catch (Exception e) {
            // Only exceptions raised while reading the cursor are caught; they become a null
            // result after the trace is printed. A failure inside resolver.query itself happens
            // before the try and propagates.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns rows whose pixel_group_type equals groupType, using the shared projection, newest
     * first; returns null when none match.
     */
    private List<PixelBean> queryPixelBeansByGroupType(int groupType, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, columns, "pixel_group_type" + "=?", new String[]{String.valueOf(groupType)}, "times desc");
        try {
            if (null != cursor && cursor.moveToFirst()) {
                List<PixelBean> pixelBeans = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        PixelBean pixelBean = new PixelBean();
                        int dataId = cursor.getInt(cursor.getColumnIndex("dataId"));
                        pixelBean.setId(dataId);
                        String name = cursor.getString(cursor.getColumnIndex("title"));
                        pixelBean.setTitle(name);
                        String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
                        pixelBean.setLocalPath(localPath);
                        String bgImagePath = cursor.getString(cursor.getColumnIndex("bgImagePath"));
                        pixelBean.setBgImagePath(bgImagePath);
                        String frImagePath = cursor.getString(cursor.getColumnIndex("frImagePath"));
                        pixelBean.setFrImagePath(frImagePath);
                        String drawDataPath = cursor.getString(cursor.getColumnIndex("drawDataPath"));
                        pixelBean.setDrawDataPath(drawDataPath);

                        String resourcesUrl = cursor.getString(cursor.getColumnIndex("resourcesUrl"));
                        pixelBean.setResourcesUrl(resourcesUrl);
                        String label = cursor.getString(cursor.getColumnIndex("labels"));
                        pixelBean.setLabels(label);

                        int group_type = cursor.getInt(cursor.getColumnIndex("pixel_group_type"));
                        pixelBean.setGroupType(group_type);
                        // The default projection has no feature_group_id column
                        if (-1 != cursor.getColumnIndex("feature_group_id")) {
                            int feature_group_id = cursor.getInt(cursor.getColumnIndex("feature_group_id"));
                            pixelBean.setFeatureTypeId(feature_group_id);
                        }
                        pixelBeans.add(pixelBean);
                    } while (cursor.moveToNext());
                    return pixelBeans;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public List<PixelBean> queryByGroupType(int groupType) {
        return queryPixelBeansByGroupType(groupType, pixelDataUri);
    }

    /**
     * Writes pixel_data rows like savePixelData but also stores feature_group_id from
     * getFeatureTypeId.
     */
    public void saveFeaturePixelData(PixelBean pixelBean) {
        upsertFeaturePixelData(pixelBean, pixelDataUri);
    }

    /**
     * Uses the same count-then-update check as upsertPixelBean; on the insert path the returned
     * URI is neither logged nor checked.
     */
    private void upsertFeaturePixelData(PixelBean pixelBean, Uri uri) {
        if (null == pixelBean) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("dataId", pixelBean.getId());
        values.put("title", pixelBean.getTitle());
        values.put("resourcesUrl", pixelBean.getResourcesUrl());
        values.put("localPath", pixelBean.getLocalPath());
        values.put("bgImagePath", pixelBean.getBgImagePath());
        values.put("frImagePath", pixelBean.getFrImagePath());
        values.put("drawDataPath", pixelBean.getDrawDataPath());
        values.put("labels", pixelBean.getLabels());
        values.put("pixel_group_type", pixelBean.getGroupType());
        values.put("feature_group_id", pixelBean.getFeatureTypeId());
        values.put("times", System.currentTimeMillis());
        Cursor cursor = resolver.query(uri, new String[]{"COUNT(*)"}, "dataId" + "=?", new String[]{"" + pixelBean.getId()}, null);
        try {
            if (null != cursor
                    && cursor.moveToFirst()
                    && 0 < resolver.update(uri, values,
                    "dataId" + "=?",
                    new String[]{"" + pixelBean.getId()})) {
                Logger.log("PixelDataDao", "update Feature data id=" + pixelBean.getId());
                return;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        resolver.insert(uri, values);
    }

    /**
     * Issues one delete per bean on feature_type_pixel_data, reusing a single one-element argument
     * array whose slot is overwritten each time. Linked rows in pixel_data are not removed, and an
     * empty list deletes nothing.
     */
    public void deleteFeaturePixelBeans(List<FeaturePixelBean> featureBeans) {
        ContentResolver resolver = context.getContentResolver();
        String[] ids = new String[1];
        for (int i = 0; i < featureBeans.size(); i++) {
            ids[0] = String.valueOf(featureBeans.get(i).getId());
            resolver.delete(featureTypePixelDataUri, "dataId" + "=?",ids);
        }
    }
}
