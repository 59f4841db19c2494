/*
 * Keeps one helper per process, built on the application context rather than the caller's.
 * onCreate makes the single table at version 1. The queries return cursors over every column: for
 * all rows, for rows whose name matches a pattern, or for a limited number of rows. Callers close
 * those cursors. Writes either empty the table or append a list of invites inside one transaction.
 */
package com.telrifen.android.sdk.ui.invitation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The friends kept on the device, in table invite (id, name, profile_image_url).
 */
public class InviteDBHelper extends SQLiteOpenHelper {

    private static final String TABLE = "invite";
    private static InviteDBHelper instance;

    private InviteDBHelper(Context context) {
        super(context, "wyx_invite.db", null, 1);
    }

    public static synchronized InviteDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new InviteDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or unique constraint on id, so storing the same friend twice gives
        // two rows.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER, name TEXT, profile_image_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor getDataFromDB() {
        return getReadableDatabase().query(TABLE, null, null, null, null, null, null);
    }

    /** The friends whose name contains key. */
    public Cursor getInviteDataByInviteName(String key) {
        // key is passed as a bound argument rather than spliced into the SQL. A % or _ inside key
        // still acts as a wildcard, and an empty key matches every row whose name is not null.
        return getReadableDatabase().query(TABLE, null, "name LIKE ?",
                new String[] { "%" + key + "%" }, null, null, null);
    }

    /** The first limit friends, in the order they were stored. */
    public Cursor getLimitInviteData(int limit) {
        // The limit is sent as text, so 20 becomes "20"; SQLite reads a negative limit as no
        // limit.
        return getReadableDatabase().query(TABLE, null, null, null, null, null, null,
                String.valueOf(limit));
    }

    public void deleteDBData() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    public void insert(List<Invite> invites) {
        SQLiteDatabase db = getWritableDatabase();
        // Either all rows commit, or none do if a step throws before setTransactionSuccessful.
        // db.insert reports a failed row by returning -1 rather than throwing, so that row is
        // skipped and the others still commit.
        db.beginTransaction();
        try {
            for (Invite invite : invites) {
                ContentValues values = new ContentValues();
                values.put("id", invite.getId());
                values.put("name", invite.getName());
                values.put("profile_image_url", invite.getProfile_image_url());
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
