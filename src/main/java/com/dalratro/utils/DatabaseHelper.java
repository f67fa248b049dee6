package com.dalratro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import app.asynctask.AppDetailsTask;
import app.model.AdSettings;

/**
 * Keeps the app details (AppConfig.adSettings) for starts without network: one row for the app
 * details and one for the about page, each the details as JSON.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "quotes.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_DETAILS = "app_details";
    private static final String ROW_APP = "app";
    private static final String ROW_ABOUT = "about";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * MyApplication calls this at every start, so the table is made only if it is missing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is the primary key, so each row name holds at most one set of details.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DETAILS + " (name TEXT PRIMARY KEY, details TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards the saved details; they are only back after the next save.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DETAILS);
        onCreate(db);
    }

    public SQLiteDatabase openDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        // onCreate runs again on every open; IF NOT EXISTS makes the repeat leave an existing
        // table and its rows alone.
        onCreate(db);
        return db;
    }

    private void saveDetails(String row) {
        // With no details held nothing is written, so a row saved earlier stays as it was.
        if (AppConfig.adSettings == null)
            return;
        ContentValues values = new ContentValues();
        values.put("name", row);
        values.put("details", new Gson().toJson(AppConfig.adSettings));
        // CONFLICT_REPLACE overwrites the row of the same name, so each save leaves one row per
        // name.
        getWritableDatabase().insertWithOnConflict(TABLE_DETAILS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private AdSettings readDetails(String row) {
        Cursor cursor = getReadableDatabase().query(TABLE_DETAILS, new String[]{"details"},
                "name = ?", new String[]{row}, null, null, null);
        // A row that Gson cannot parse is caught and printed, and then counts as missing: null is
        // returned.
        try {
            if (cursor.moveToFirst())
                return new Gson().fromJson(cursor.getString(0), AdSettings.class);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Saves the fetched details both for later starts and for the about page.
     */
    public void updateDatabase() {
        saveAppDetails();
        saveAbout();
    }

    public void saveAppDetails() {
        saveDetails(ROW_APP);
    }

    /**
     * Puts the saved details in AppConfig.adSettings; false when none were saved.
     */
    public boolean loadAppDetails() {
        AdSettings settings = readDetails(ROW_APP);
        // Called with null too when no row exists; the return value tells the caller which case it
        // was.
        AppDetailsTask.applySettings(settings);
        return settings != null;
    }

    public void saveAbout() {
        saveDetails(ROW_ABOUT);
    }

    /**
     * True when about details were saved; they are then put in AppConfig.adSettings, ready for
     * the about page to show.
     */
    public boolean hasAbout() {
        AdSettings settings = readDetails(ROW_ABOUT);
        AppDetailsTask.applySettings(settings);
        return settings != null;
    }
}
