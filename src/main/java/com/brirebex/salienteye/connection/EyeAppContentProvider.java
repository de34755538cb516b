/*
 * Read-only provider with a single URI, path eye_app_id under the com.brirebex.salienteye.provider
 * authority. That URI returns a one-row cursor holding the app id saved in the default shared
 * preferences. Insert, update, delete and getType do nothing.
 */
package com.brirebex.salienteye.connection;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.brirebex.salienteye.R;
import com.brirebex.utils.SingleItemCursor;

/**
 * this provider serves the app id of the app installed in this end.
 */
public class EyeAppContentProvider extends ContentProvider {

    /**
     * Any code different from UriMatcher.NO_MATCH would work here.
     */
    private static final int GET_APP_ID = 105671;
    
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.brirebex.salienteye.provider", "eye_app_id", GET_APP_ID);
    }
    
    @Override
    public boolean onCreate() {
        // There is nothing to set up; returning true tells Android the provider loaded.
        return true;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);

        if(match == GET_APP_ID) {
            return queryApp();
        } else {
            // Any other URI is rejected with an exception rather than answered with an empty
            // cursor.
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }
    
    @Override
    public String getType(Uri uri) {
        return null;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private Cursor queryApp() {
        // If no app id has been saved, the empty-string default is used, so the cursor is built
        // with an empty value rather than null.
        String appId = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getContext().getString(R.string.preference_app_id), "");
        return new SingleItemCursor(appId);
    }
}
