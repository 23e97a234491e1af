/*
 * Creates and migrates a SQLite database of pixel pictures and seeds it from a bundled JSON asset.
 * The constructor fixes schema version 3, and both onCreate and onUpgrade run upgradeStep once for
 * each version above the old one. A fresh install walks steps 1 to 3 in order, while an older
 * database runs only the steps it lacks. Step 2 adds its columns before importing the asset,
 * because savePixelBean writes pixel_group_type into pixel_data. savePixelBean is public and takes
 * the database from its caller, so rows can also be merged outside migration.
 */
package com.cydelor.pixelart.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.IOUtils;
import com.cydelor.common.context.AppContext;
import com.cydelor.common.utils.Logger;
import com.cydelor.pixelart.bean.PixelBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PixelDbHelper extends SQLiteOpenHelper {

    public PixelDbHelper(Context context) {
        super(context, "pixel.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An old version of 0 makes a new database pass through every step, 1 to 3, just as an
        // upgrade chain would.
        onUpgrade(db, 0, 3);
    }

    private void createTables(SQLiteDatabase db) {
        // IF NOT EXISTS lets step 2 call this again on a database that step 1 already built,
        // without failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS pixel_data (_id INTEGER PRIMARY KEY AUTOINCREMENT,dataId INTEGER,title TEXT,resourcesUrl TEXT,localPath TEXT,bgImagePath TEXT,frImagePath TEXT,drawDataPath TEXT,labels TEXT,times LONG)");

        db.execSQL("CREATE TABLE IF NOT EXISTS my_pixel_data (_id INTEGER PRIMARY KEY AUTOINCREMENT,dataId INTEGER,title TEXT,resourcesUrl TEXT,localPath TEXT,bgImagePath TEXT,frImagePath TEXT,drawDataPath TEXT,labels TEXT,times LONG)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            upgradeStep(db, version);
        }
    }
    /**
     * Each case holds only the changes needed to reach that version; a version with no case does
     * nothing.
     */
    private void upgradeStep(SQLiteDatabase db, int targetVersion) {
        switch (targetVersion) {
            case 1:
                createTables(db);
                break;
            case 2:
                createTables(db);
                createFeatureTypeTable(db);
                break;
            case 3:
                markDefaultGroupType(db);
                break;
            default:
                break;
        }
    }
    private void createFeatureTypeTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS feature_type_pixel_data (_id INTEGER PRIMARY KEY AUTOINCREMENT,dataId INTEGER,title TEXT,feature_pixel_id TEXT,pre_img_url TEXT,feature_type TEXT,bg_color TEXT,title_color TEXT,times LONG)");
        // In SQLite, ALTER TABLE ADD COLUMN fails if the column already exists; these calls run
        // only in step 2, which each database passes once.
        addColumn(db, "my_pixel_data", "feature_group_id", "TEXT");
        addColumn(db, "pixel_data", "feature_group_id", "TEXT");
        addColumn(db, "my_pixel_data", "pixel_group_type", "TEXT");
        addColumn(db, "pixel_data", "pixel_group_type", "TEXT");
        // This runs after the columns above exist, since each saved row sets pixel_group_type.
        importPixelConfig(db);
    }
    private void importPixelConfig(SQLiteDatabase db) {
        List<PixelBean> pixelList = new ArrayList<PixelBean>();
        String jsonStr = readPixelConfig();
        // A missing or empty asset leaves the list empty, so nothing is inserted; a JSON parse
        // error is not caught here.
        if(null != jsonStr && !"".equals(jsonStr)) {
            List<PixelBean> pixelBeans = JSON.parseArray(jsonStr, PixelBean.class);
            pixelList.addAll(pixelBeans);
        }
        // Entries are saved from last to first, so among new rows the last JSON entry gets the
        // lowest _id; with entries A, B and C, C is inserted first.
        for(int i = pixelList.size() - 1; i >= 0; i--) {
            PixelBean pixelBean = pixelList.get(i);
            savePixelBean(pixelBean, db);
        }
    }
    private String readPixelConfig() {
        AssetManager assets = AppContext.getAppContext().getAssets();
        InputStream stream = null;
        InputStreamReader isr = null;
        // The asset is read in 512-char chunks; any IOException is printed and returns null, which
        // importPixelConfig treats as no data.
        char[] data = new char[512];
        StringBuilder resultData = new StringBuilder();
        try {
            stream = assets.open("PixelConfigNew.json");
            if(null != stream) {
                isr = new InputStreamReader(stream);
                int count = 0;
                while((count = isr.read(data)) > 0) {
                    resultData.append(data, 0, count);
                }
                return resultData.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(stream);
            IOUtils.close(isr);
        }
        return null;
    }
    public void savePixelBean(PixelBean pixelBean, SQLiteDatabase database) {
        if(null == pixelBean) {
            return;
        }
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
        values.put("times", System.currentTimeMillis());
        // Rows are matched on dataId, not _id, so importing the same bean twice updates one row
        // instead of adding a second.
        Cursor c = database.rawQuery("SELECT * FROM pixel_data WHERE dataId=?", new String[]{pixelBean.getId() + ""});
        try {
            if(null != c && c.moveToFirst()) {
                // An existing row keeps its stored localPath, bgImagePath, frImagePath and
                // drawDataPath, so a re-import refreshes title, URL, labels, group type and times
                // without losing the stored paths.
                values.put("localPath", c.getString(c.getColumnIndex("localPath")));
                values.put("bgImagePath", c.getString(c.getColumnIndex("bgImagePath")));
                values.put("frImagePath", c.getString(c.getColumnIndex("frImagePath")));
                values.put("drawDataPath", c.getString(c.getColumnIndex("drawDataPath")));
                int count = database.update("pixel_data", values, "dataId=?", new String[]{pixelBean.getId() + ""});
                if(count > 0) {
                    Logger.log("PixelDbHelper", "update data id=" + pixelBean.getId());
                    return;
                }
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }
        // Reached when no row has this dataId or the update changed no rows.
        database.insert("pixel_data", null, values);
    }
    private void addColumn(SQLiteDatabase db, String table, String column, String columnType) {
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + columnType);
    }

    private void markDefaultGroupType(SQLiteDatabase db) {
        // Sets group type 1 on a fixed set of dataIds in pixel_data only; dataIds with no row yet
        // are unaffected.
        db.execSQL("UPDATE pixel_data SET pixel_group_type =  1  WHERE dataId = -15 OR dataId = -7 OR dataId = -45 OR dataId = -2 OR dataId = -46 OR dataId = -27 OR dataId = -17 OR dataId = -810 OR dataId = -11 OR dataId = -10");
    }
}
