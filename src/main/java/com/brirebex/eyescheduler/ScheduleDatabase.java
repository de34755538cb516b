/*
 * Stores each schedule arm as one JSON string in the scheduled_arms table of the se_eyescheduler
 * SQLite database, using the row's autoincrement _id as the arm's id. One writable handle is
 * opened on first use and reused by load, update and delete. Raising the version number drops the
 * table, losing all stored arms.
 */
package com.brirebex.eyescheduler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class ScheduleDatabase extends SQLiteOpenHelper {
    private SQLiteDatabase database = null;

    public ScheduleDatabase(Context pContext) {
        super(pContext, "se_eyescheduler", null, 4);
    }

    /**
     * Only the schedule column is written; SQLite manages _id.
     */
    static ContentValues buildValues(final ScheduledArm pArm) throws JSONException {
        final String _jsonStr = pArm.toJson().toString();
        final ContentValues _values = new ContentValues();
        _values.put("schedule", _jsonStr);
        return _values;
    }

    /**
     * Updates the row that matches the arm's id and returns how many rows changed. This method
     * never inserts, so an arm without a row updates nothing.
     */
    public final int saveArm(final ScheduledArm pArm) throws JSONException {
        final ContentValues _values = ScheduleDatabase.buildValues(pArm);
        return getDatabase().update("scheduled_arms", _values, "_id=" + pArm.id, null);
    }

    public final SQLiteDatabase getDatabase() {
        if (database == null) database = getWritableDatabase();
        return database;
    }

    public final List<ScheduledArm> loadArms() {
        final List<ScheduledArm> _retVal = new ArrayList<>();

        final String[] _columns = new String[]{"_id", "schedule"};

        // Reads every row. Each arm's id is taken from _id, not from its JSON.
        final Cursor _cursor = getDatabase().query("scheduled_arms", _columns, null, null, null, null, null);
        if (_cursor.moveToFirst()) {
            do {
                // A row whose JSON fails to parse is skipped.
                ScheduledArm _newArm = null;
                try {
                    _newArm = new ScheduledArm(_cursor.getString(1));
                    _newArm.id = _cursor.getLong(0);
                    _retVal.add(_newArm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (_cursor.moveToNext());
        }
        _cursor.close();

        return _retVal;
    }

    /**
     * Returns the number of rows removed, which is 0 if no row has the id.
     */
    public final int deleteArm(final ScheduledArm pArm) {
        return getDatabase().delete("scheduled_arms", "_id=" + String.valueOf(pArm.id), null);
    }

    /**
     * Closes the cached handle when the helper is garbage-collected.
     */
    @Override
    public final void finalize() throws Throwable {
        if (database != null && database.isOpen()) database.close();
        database = null;
        super.finalize();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS scheduled_arms ( _id INTEGER primary key autoincrement, schedule TEXT NOT NULL)");
    }

    /**
     * Any version change drops and recreates the table without migrating rows.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase pDb, int oldVersion, int newVersion) {
        pDb.execSQL("DROP TABLE IF EXISTS scheduled_arms");
        onCreate(pDb);
    }
}
