/*
 * Stores push messages in one SQLite table, one row per message, with an id the database assigns.
 * addNotification inserts a message without its id, listNotifications reads every row back into
 * PushNotification objects newest first, and deleteNotification removes one row by that id. The
 * helper creates the table the first time the database is opened.
 */
package com.fennovo.pasajero.usuario.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennovo.pasajero.usuario.Model.PushNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * The push messages kept on the device, listed by the notifications screen.
 */
public class SqliteDatabase extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "notificaciones";
    private static final String TABLE_NOTIFICATIONS = "notificaciones";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_FECHA = "fecha";
    private static final String COLUMN_IMAGE = "image";

    public SqliteDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the indexes 0 to 4 that listNotifications reads;
        // AUTOINCREMENT keeps ids rising and never reuses one, and the newest-first order relies
        // on that.
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATIONS + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_TITLE + " TEXT, " + COLUMN_DESCRIPTION + " TEXT, " + COLUMN_FECHA + " TEXT, " + COLUMN_IMAGE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored message and starts again with an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        onCreate(db);
    }

    // The newest first
    public List<PushNotification> listNotifications() {
        List<PushNotification> list = new ArrayList<>();
        // Passing null for the columns selects all of them in table order; try-with-resources
        // closes the cursor even if building a row throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE_NOTIFICATIONS, null, null, null, null, null, COLUMN_ID + " DESC")) {
            while (cursor.moveToNext()) {
                list.add(new PushNotification(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
            }
        }
        return list;
    }

    public void addNotification(PushNotification notification) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TITLE, notification.getTitle());
        values.put(COLUMN_DESCRIPTION, notification.getDescription());
        values.put(COLUMN_FECHA, notification.getFecha());
        values.put(COLUMN_IMAGE, notification.getImage());
        // The id is not put, so the database picks the next one and ignores the PushNotification's
        // own id; null fields are stored as NULL.
        getWritableDatabase().insert(TABLE_NOTIFICATIONS, null, values);
    }

    public void deleteNotification(int id) {
        // The id is bound as a parameter; an id that has no row deletes nothing.
        getWritableDatabase().delete(TABLE_NOTIFICATIONS, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }
}
