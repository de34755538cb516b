/*
 * Keeps a local SQLite cache of email addresses the server reported as bounced or complained
 * about, each expiring five days after it was last recorded. handleBounceResponse parses a server
 * JSON reply, deletes addresses reported OK and inserts the bounced and complained lists;
 * isBounced answers lookups against the cache. Times are stored as whole hours since the epoch,
 * and expired rows are purged during writes and when a lookup finds an expired entry.
 */
package com.brirebex.salienteyecommon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import org.json.JSONObject;

public final class BouncedEmailsDb extends SQLiteOpenHelper
{
    public BouncedEmailsDb(Context context)
    {
        super(context, "se_bouncedmails", null, 1);
    }

    private static int getCurrentHour()
    {
        // Whole hours since the epoch, e.g. 1,700,000,000,000 ms / 3,600,000 = 472,222, well
        // inside int range.
        return (int) (System.currentTimeMillis() / 3600000L);
    }

    private static void deleteExpired(SQLiteDatabase database)
    {
        // Removes every row whose expiry hour is already past; a row expiring in the current hour
        // survives.
        database.delete("BouncedEmails", "expiration_time < ? ", new String[]{String.valueOf(getCurrentHour())});
    }

    private void insertBouncedEmails(String emails)
    {
        emails = emails.replaceAll("\\s+", "").toLowerCase();
        if (TextUtils.isEmpty(emails)) {
            return;
        }
        SQLiteDatabase database = getWritableDatabase();
        deleteExpired(database);
        // String.split drops trailing empty strings, so a trailing semicolon adds no extra row.
        for (String str : emails.split(";")) {
            int i = getCurrentHour();
            ContentValues contentValues = new ContentValues();
            contentValues.put("email", str);
            // Stores the hours since the epoch plus 120 (five days); replace overwrites any existing
            // row, since email is the primary key.
            contentValues.put("expiration_time", String.valueOf(i + 120));
            database.replace("BouncedEmails", null, contentValues);
        }
    }

    public final boolean isBounced(String email)
    {
        // Normalized exactly as stored addresses are, so lookups match inserted rows.
        email = email.replaceAll("\\s+", "").toLowerCase();
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.query("BouncedEmails", new String[]{"email", "expiration_time"}, "email=?", new String[]{email}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The expiry was written as a string through ContentValues and is parsed back to the
            // hour number here.
            int i = Integer.parseInt(cursor.getString(1));
            cursor.close();
            // An entry still counts as bounced during its expiry hour; only once the current hour
            // exceeds it is it treated as gone, and the purge then removes it along with any other
            // expired rows.
            if (getCurrentHour() > i) {
                deleteExpired(database);
                return false;
            }
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return false;
    }

    public final boolean handleBounceResponse(String response)
    {
        try {
            String str;
            JSONObject json = new JSONObject(response);
            // Addresses under OK are deleted before the bounce lists are inserted, so an address
            // listed both as OK and as previously_bounced ends up cached as bounced.
            String okEmails = json.optString("OK", "");
            str = okEmails.replaceAll("\\s+", "").toLowerCase();
            if (!TextUtils.isEmpty(str)) {
                SQLiteDatabase database = getWritableDatabase();
                deleteExpired(database);
                String[] emails = str.split(";");
                int j = emails.length;
                for (int i = 0; i < j; i++) {
                    str = emails[i];
                    database.delete("BouncedEmails", "email=?", new String[]{str});
                }
            }
            insertBouncedEmails(json.optString("previously_bounced", ""));
            insertBouncedEmails(json.optString("previously_complained", ""));
            // True only when the raw OK value is non-empty; the bounce and complaint lists do not
            // affect the result.
            return !TextUtils.isEmpty(okEmails);
        } catch (Exception exception) {
            // Any JSON or database exception is printed and reported as false.
            exception.printStackTrace();
            return false;
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase database)
    {
        database.execSQL("CREATE TABLE BouncedEmails(email TEXT PRIMARY KEY,expiration_time INTEGER)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Any version change drops all cached entries and recreates an empty table.
        database.execSQL("DROP TABLE IF EXISTS BouncedEmails");
        onCreate(database);
    }
}
