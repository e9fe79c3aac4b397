/*
 * Exposes three tables of the statistics database (data_new, data and ctrlinfo) as content URIs
 * under one authority, mapping each URI to a DataBaseHelper table through a shared UriMatcher.
 * Insert and update accept only data_new and ctrlinfo, while query and delete also accept data.
 * Queries are serialized on a private lock and are refused in any process other than the main one.
 * Database exceptions are caught and printed, and failure comes back as 0, null or a null cursor.
 */
package com.go.screennotify;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.gau.go.gostaticsdk.database.DataBaseHelper;

public class StaticDataContentProvider extends ContentProvider {

    /**
     * URIs that match nothing give NO_MATCH, which each switch below sends to its default branch,
     * leaving table null.
     */
    private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    /**
     * These public URIs must use the same authority and paths registered in the static block; if
     * the two drift apart, requests match no table and do nothing.
     */
    public static Uri newDataUri = new Uri.Builder().scheme("content").authority("com.go.screennotify.staticsdkprovider").appendPath("data_new").build();
    
    public static Uri dataUri = new Uri.Builder().scheme("content").authority("com.go.screennotify.staticsdkprovider").appendPath("data").build();
    
    public static Uri ctrlInfoUri = new Uri.Builder().scheme("content").authority("com.go.screennotify.staticsdkprovider").appendPath("ctrlinfo").build();
    
    private DataBaseHelper dbHelper;

    /**最后一次query的时间戳**/ 
    private volatile long lastQueryTime = 0;
    
    /**
     * A zero-length array serves only as the monitor that serializes query.
     */
    private byte[] queryLock = new byte[0];
    
    private static final int NEW_DATA_CODE = 1;
    private static final int CTRL_CODE = 2;
    private static final int DATA_CODE = 3;
    
    static {
        sUriMatcher.addURI("com.go.screennotify.staticsdkprovider", "data_new", NEW_DATA_CODE);
        sUriMatcher.addURI("com.go.screennotify.staticsdkprovider", "ctrlinfo", CTRL_CODE);
        sUriMatcher.addURI("com.go.screennotify.staticsdkprovider", "data", DATA_CODE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int affectedCount = 0;
        
        String table = null;
        // Example: a URI ending in data selects TABLE_STATISTICS here, while insert and update
        // reject that same URI.
        switch (sUriMatcher.match(uri)) {
        case NEW_DATA_CODE:
            table = DataBaseHelper.TABLE_STATISTICS_NEW;
            break;
        case CTRL_CODE:
            table = DataBaseHelper.TABLE_CTRLINFO;
            break;
        case DATA_CODE:
            table = DataBaseHelper.TABLE_STATISTICS;
            break;
        default:
            break;
        }
        // When table is null, nothing touches the database and 0 rows is reported.
        if (table != null) {
            try {
                affectedCount = dbHelper.delete(table, selection, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return affectedCount;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = null;
        switch (sUriMatcher.match(uri)) {
        case NEW_DATA_CODE:
            table = DataBaseHelper.TABLE_STATISTICS_NEW;
            break;
        case CTRL_CODE:
            table = DataBaseHelper.TABLE_CTRLINFO;
            break;
        default:
            break;
        }
        
        if (table != null) {
            try {
                long id = dbHelper.insert(table, values);
                // Success returns the request URI itself, not a row URI; an id of 0 or below
                // counts as failure and yields null.
                if (id > 0) {
                    return uri;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return null;
    }

    @Override
    public boolean onCreate() {
        // The helper is created once per provider instance and is shared by all four operations.
        dbHelper = new DataBaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        // Holding queryLock for the whole method means concurrent queries run one at a time,
        // including the process check.
        synchronized (queryLock) {
            /*
             * 只有主进程才能查询
             */
            if (StatisticsManager.sCurrentProcessName != null
                    && !StatisticsManager.sCurrentProcessName.equals(StatisticsManager.sMainProcessName)) {
                // A query is refused only when the current process name is known and differs from
                // the main name; a null name skips the check and the query proceeds.
                return cursor;
            }
            String table = null;
            switch (sUriMatcher.match(uri)) {
            case NEW_DATA_CODE:
                table = DataBaseHelper.TABLE_STATISTICS_NEW;
                break;
            case CTRL_CODE:
                table = DataBaseHelper.TABLE_CTRLINFO;
                break;
            case DATA_CODE:
                table = DataBaseHelper.TABLE_STATISTICS;
                break;
            default:
                break;
            }
            
            if (table != null) {
                try {
                    cursor = dbHelper.query(table, projection, selection, selectionArgs, sortOrder);
                    // lastQueryTime moves forward only when rows came back, so an empty or failed
                    // query leaves it unchanged.
                    if (cursor != null && cursor.getCount() > 0) {
                        lastQueryTime = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return cursor;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int affectedCount = 0;
        
        String table = null;
        switch (sUriMatcher.match(uri)) {
        case NEW_DATA_CODE:
            table = DataBaseHelper.TABLE_STATISTICS_NEW;
            break;
        case CTRL_CODE:
            table = DataBaseHelper.TABLE_CTRLINFO;
            break;
        default:
            break;
        }
        // A rejected URI or a caught exception both report 0 rows updated.
        if (table != null) {
            try {
                affectedCount = dbHelper.update(table, values, selection, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return affectedCount;
    }

}
