/*
 * Stores transaction and offer notifications in one SQLite table and tells them apart by the type
 * column. Transaction rows carry a title, and offer rows a file name. Each method opens the
 * database, does one statement and closes it again. Reads return NotificationRecords in id order.
 */
package com.dallelio.nexgetalkclass5.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallelio.nexgetalkclass5.app.pushnotifications.NotificationRecords;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the received notifications in one table; type is "transaction" or "offer".
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE_NOTIFICATIONS = "notifications";

    public DatabaseHelper(Context context) {
        // Schema version 1; onUpgrade runs only when this number is raised.
        super(context, "notifications.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATIONS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT, title TEXT, file_name TEXT, time TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertTransactionAlert(String message, String title, String time, String type) {
        // Transaction rows have no file name, so file_name is null.
        insertAlert(message, title, null, time, type);
    }

    public void insertOfferAlert(String message, String fileName, String time, String type) {
        // Offer rows have no title, so title is null.
        insertAlert(message, null, fileName, time, type);
    }

    private void insertAlert(String message, String title, String fileName, String time, String type) {
        ContentValues values = new ContentValues();
        values.put("message", message);
        values.put("title", title);
        values.put("file_name", fileName);
        values.put("time", time);
        values.put("type", type);
        // try-with-resources closes the database after each insert, so every call reopens it.
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.insert(TABLE_NOTIFICATIONS, null, values);
        }
    }

    public List<NotificationRecords> getAllTransactionAlerts() {
        return getAlerts("transaction");
    }

    public List<NotificationRecords> getAllOfferAlerts() {
        return getAlerts("offer");
    }

    private List<NotificationRecords> getAlerts(String type) {
        List<NotificationRecords> records = new ArrayList<>();
        // The column order here must match the NotificationRecords constructor below: id, message,
        // title, file_name, time.
        try (SQLiteDatabase db = getReadableDatabase(); Cursor cursor = db.query(TABLE_NOTIFICATIONS, new String[]{"id", "message", "title", "file_name", "time"},
                "type = ?", new String[]{type}, null, null, "id")) {
            while (cursor.moveToNext()) {
                records.add(new NotificationRecords(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
            }
        }
        // An empty list, never null, when no row has this type.
        return records;
    }

    public void clearAllNotifications(String type) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // Removes every row of the given type only.
            db.delete(TABLE_NOTIFICATIONS, "type = ?", new String[]{type});
        }
    }

    public void deleteSingleNotificationRecord(int id) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // Deleting an id that does not exist removes nothing and throws nothing.
            db.delete(TABLE_NOTIFICATIONS, "id = ?", new String[]{String.valueOf(id)});
        }
    }
}
