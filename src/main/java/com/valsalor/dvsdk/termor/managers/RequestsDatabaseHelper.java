/*
 * Creates and versions an SQLite database named requests_data_base with a single 37-column
 * requests table, including thirteen numbered bucket columns. SQLiteOpenHelper calls onCreate on
 * first open and onUpgrade when the stored version is below 6.
 */
package com.valsalor.dvsdk.termor.managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RequestsDatabaseHelper extends SQLiteOpenHelper {
    public RequestsDatabaseHelper(Context context) {
        // Raising the version above 6 makes existing installs run onUpgrade on their next open,
        // which discards stored rows.
        super(context, "requests_data_base", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so inserts that leave _Id out get
        // the next id automatically.
        db.execSQL("CREATE TABLE requests("
                + "_Id INTEGER PRIMARY KEY,"
                + "apiKey TEXT, "
                + "requestUrl TEXT, "
                + "webViewUrl TEXT, "
                + "mainWindowName TEXT, "
                + "viewsFoundCount INTEGER, "
                + "javaScriptEnabled INTEGER, "
                + "requestId INTEGER, "
                + "adWidth INTEGER, "
                + "adHeight INTEGER, "
                + "measuredMilliseconds INTEGER, "
                + "initTimeMilliseconds INTEGER, "
                + "type INTEGER, "
                + "errorMessage TEXT, "
                + "buckets0 INTEGER, "
                + "buckets1 INTEGER, "
                + "buckets2 INTEGER, "
                + "buckets3 INTEGER, "
                + "buckets4 INTEGER, "
                + "buckets5 INTEGER, "
                + "buckets6 INTEGER, "
                + "buckets7 INTEGER, "
                + "buckets8 INTEGER, "
                + "buckets9 INTEGER, "
                + "buckets10 INTEGER, "
                + "buckets11 INTEGER, "
                + "buckets12 INTEGER, "
                + "impressionId TEXT, "
                + "requestStatusColumn INTEGER, "
                + "longitude REAL, "
                + "latitude REAL, "
                + "viewId INTEGER, "
                + "orientation INTEGER, "
                + "audioBucket INTEGER, "
                + "videoRequestType INTEGER, "
                + "isNative INTEGER, "
                + "additionalParams TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table and its data are dropped and rebuilt rather than migrated, so every version
        // increase loses all stored requests. Downgrades fall to SQLiteOpenHelper's default, which
        // throws.
        db.execSQL("DROP TABLE IF EXISTS requests");
        onCreate(db);
    }
}
