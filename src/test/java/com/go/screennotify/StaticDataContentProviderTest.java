/*
 * Exercises StaticDataContentProvider through the app's ContentResolver. The tests insert, query,
 * update and delete rows on the new-data and control-info tables, and check what an unknown path
 * and the old data Uri give back. They also show that a query made while StatisticsManager's
 * current and main process names differ returns null.
 */
package com.go.screennotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.gau.go.gostaticsdk.StatisticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StaticDataContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a row with the two columns the tests write; the time is fixed at 1 because no test
     * reads it back.
     */
    private static ContentValues row(String data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        values.put("time", 1L);
        return values;
    }

    private int count(Uri uri) {
        // The cursor is closed on return, and a null cursor would throw here, so only Uris the
        // provider answers are counted.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void providerStoresUpdatesAndDeletesRows() {
        // The insert returns the table Uri itself, not a row Uri with an id appended.
        assertEquals(StaticDataContentProvider.newDataUri, resolver.insert(StaticDataContentProvider.newDataUri, row("basic")));
        try (Cursor cursor = resolver.query(StaticDataContentProvider.newDataUri, new String[] {"data"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("basic", cursor.getString(0));
        }

        assertEquals(StaticDataContentProvider.ctrlInfoUri, resolver.insert(StaticDataContentProvider.ctrlInfoUri, row("a")));
        ContentValues changed = row("b");
        // The update matches by the data column's value, and exactly one row changes from a to b.
        assertEquals(1, resolver.update(StaticDataContentProvider.ctrlInfoUri, changed, "data = ?", new String[] {"a"}));
        try (Cursor cursor = resolver.query(StaticDataContentProvider.ctrlInfoUri, new String[] {"data"}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("b", cursor.getString(0));
        }
        assertEquals(1, resolver.delete(StaticDataContentProvider.ctrlInfoUri, "data = ?", new String[] {"b"}));
        assertEquals(0, count(StaticDataContentProvider.ctrlInfoUri));
        assertEquals(0, count(StaticDataContentProvider.dataUri));
        // Deleting with no selection reports the one row this test inserted into the new-data
        // table.
        assertEquals(1, resolver.delete(StaticDataContentProvider.newDataUri, null, null));
    }

    @Test
    public void unknownPathsReachNoTableAndOldDataTakesNoWrites() {
        Uri unknown = Uri.parse("content://com.go.screennotify.staticsdkprovider/other");
        assertNull(resolver.insert(unknown, row("x")));
        assertNull(resolver.query(unknown, null, null, null, null));
        assertEquals(0, resolver.update(unknown, row("x"), null, null));
        assertEquals(0, resolver.delete(unknown, null, null));
        // dataUri still answers queries, as the count of 0 above shows, but its insert returns
        // null and its update changes nothing.
        assertNull(resolver.insert(StaticDataContentProvider.dataUri, row("x")));
        assertEquals(0, resolver.update(StaticDataContentProvider.dataUri, row("x"), null, null));
    }

    @Test
    public void queriesFromAnotherProcessGetNull() {
        resolver.insert(StaticDataContentProvider.newDataUri, row("x"));
        // With the current process name unlike the main one, the provider returns null instead of
        // a cursor.
        StatisticsManager.sCurrentProcessName = "com.go.screennotify:remote";
        StatisticsManager.sMainProcessName = "com.go.screennotify";
        assertNull(resolver.query(StaticDataContentProvider.newDataUri, null, null, null, null));
        // Restoring the name matters because these static fields outlive the test; the same query
        // then finds the inserted row.
        StatisticsManager.sCurrentProcessName = "com.go.screennotify";
        assertEquals(1, count(StaticDataContentProvider.newDataUri));
    }
}
