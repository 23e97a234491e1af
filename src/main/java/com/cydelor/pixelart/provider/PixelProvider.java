/*
 * Exposes the pixel_data, my_pixel_data and feature_type_pixel_data tables of PixelDbHelper
 * through a ContentProvider. A URI's first path segment names the table, and an optional numeric
 * last segment names a row. Each operation first checks the URI against the static matcher. It
 * then passes the table to the SQLite database, and for row URIs it also adds an _id condition
 * built by selection and selectionArgs. onCreate builds the helper that query, insert, delete and
 * update all use.
 */
package com.cydelor.pixelart.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cydelor.common.utils.Logger;

import java.util.HashSet;
import java.util.Set;

public class PixelProvider extends ContentProvider {

    /**
     * onCreate replaces this with the package name plus ".provider"; the static block below reads
     * it earlier, when the class loads.
     */
    public static String authority = "hk.pix.editer.provider";

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final Set<Class> registeredClasses = new HashSet<Class>();
    private static final int ITEM = 1;
    private static final int ITEM_ID = 2;

    private PixelDbHelper dbHelper;

    // The table names are written out: PixelContract builds its URIs from authority, so reading
    // them here would close a class-initialisation cycle whenever PixelContract is loaded first.
    static {
        uriMatcher.addURI(authority, "pixel_data", ITEM);
        uriMatcher.addURI(authority, "pixel_data" + "/#", ITEM_ID);

        uriMatcher.addURI(authority, "my_pixel_data", ITEM);
        uriMatcher.addURI(authority, "my_pixel_data" + "/#", ITEM_ID);

        uriMatcher.addURI(authority, "feature_type_pixel_data", ITEM);
        uriMatcher.addURI(authority, "feature_type_pixel_data" + "/#", ITEM_ID);

    }

    @Override
    public boolean onCreate() {
        authority = getContext().getPackageName() + ".provider";
        dbHelper = new PixelDbHelper(getContext());
        Logger.log("PixelProvider", "provider onCreate");
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        // A writable handle is opened even for reads; on first open the helper runs its onCreate
        // or onUpgrade.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int type = uriMatcher.match(uri);
        if (type == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // No groupBy or having is used; for example, a URI with path pixel_data/4 queries
        // pixel_data with _id=4 added to the caller's selection.
        return db.query(uri.getPathSegments().get(0), projection, selection(uri, selection), selectionArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        int type = uriMatcher.match(uri);

        switch (type) {
            case ITEM:
                // For a table URI the last segment is the table name; for a row URI it is the
                // first segment, because the last one is the id.
                return "vnd.android.cursor.dir//" + uri.getLastPathSegment();
            case ITEM_ID:
                return "vnd.android.cursor.item//" + uri.getPathSegments().get(0);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String table = uri.getPathSegments().get(0);
        long id = database.insert(table, null, values);
        // path(table) drops any row id from the given URI before the new id is appended;
        // SQLiteDatabase.insert returns -1 on error, and that -1 then ends the returned URI.
        return ContentUris.withAppendedId(uri.buildUpon().path(table).build(), id);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        return database.delete(uri.getPathSegments().get(0), selection(uri, selection), selectionArgs(uri, selectionArgs));
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        return database.update(uri.getPathSegments().get(0), values, selection(uri, selection), selectionArgs(uri, selectionArgs));
    }

    /**
     * A URI that ends in a row id (ITEM_ID) names its table first; the id filters on _id, as a
     * parameter after the caller's own selection.
     */
    private static String selection(Uri uri, String selection) {
        return uriMatcher.match(uri) == ITEM_ID ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
    }

    /**
     * The id goes after the caller's arguments to match the _id=? that selection appends last; for
     * example, selection "title=?" with args ["a"] on pixel_data/4 becomes "(title=?) AND (_id=?)"
     * with ["a", "4"].
     */
    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        return uriMatcher.match(uri) == ITEM_ID
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()}) : selectionArgs;
    }
}
