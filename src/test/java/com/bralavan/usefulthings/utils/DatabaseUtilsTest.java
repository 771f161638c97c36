/*
 * Tests DatabaseUtils against the app's database path and against in-memory databases. It covers
 * copying the bundled database only when none exists, deleting it, running numbered upgrade
 * scripts from assets, and recreating the database only for schema errors.
 */
package com.bralavan.usefulthings.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** src/test/assets holds app.db (table items: apple, pear), from_1_to_2.sql and from_3_to_4.sql. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> bundled = Arrays.asList("apple", "pear");

    private static List<String> column(SQLiteDatabase db, String sql) {
        List<String> values = new ArrayList<>();
        // try-with-resources closes the cursor even when the query or the reading fails.
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    private SQLiteDatabase open() {
        // Opens the copied file at the path getDatabasePath gives, read-write so that rows can be
        // deleted.
        return SQLiteDatabase.openDatabase(context.getDatabasePath("app.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private List<String> items() {
        try (SQLiteDatabase db = open()) {
            return column(db, "SELECT name FROM items ORDER BY name");
        }
    }

    private void emptyItems() {
        try (SQLiteDatabase db = open()) {
            db.execSQL("DELETE FROM items");
        }
    }

    @Test
    public void copiesTheBundledDatabaseOnlyWhenNoneIsThere() {
        DatabaseUtils.CopyDBIfNotExists(context, "app.db");
        assertEquals(bundled, items());

        // Emptying the table and then copying again shows that an existing database is left alone,
        // not overwritten.
        emptyItems();
        DatabaseUtils.CopyDBIfNotExists(context, "app.db");
        assertEquals(Collections.emptyList(), items());

        // Returns true when a file was removed and false when there was none.
        assertTrue(DatabaseUtils.DeleteDatabase(context, "app.db"));
        assertFalse(DatabaseUtils.DeleteDatabase(context, "app.db"));
    }

    @Test
    public void upgradeRunsEachStepInOrderAndSkipsAMissingScript() {
        try (SQLiteDatabase db = SQLiteDatabase.create(null)) {
            // From 1 to 4, from_1_to_2 and from_3_to_4 run in turn and the absent 2-to-3 step is
            // skipped; the result is a single notes row.
            DatabaseUtils.onUpgrade(context, db, 1, 4);
            assertEquals(Collections.singletonList("50% off"), column(db, "SELECT body FROM notes"));
        }
    }

    @Test
    public void aFailingStatementStopsTheUpgrade() {
        try (SQLiteDatabase db = SQLiteDatabase.create(null)) {
            // Run alone on an empty database, the 3-to-4 script fails, and the SQLiteException
            // must reach the caller.
            assertThrows(SQLiteException.class, () -> DatabaseUtils.onUpgrade(context, db, 3, 4));
        }
    }

    @Test
    public void recreatesTheDatabaseOnlyForAMissingTableOrColumn() {
        DatabaseUtils.CopyDBIfNotExists(context, "app.db");
        emptyItems();
        // An unrelated SQLite error leaves the emptied table empty, so nothing was recopied.
        DatabaseUtils.reCreateDbIfError(context, "app.db", new SQLiteException("disk I/O error"));
        assertEquals(Collections.emptyList(), items());

        // Both schema messages trigger a fresh copy, which brings back the bundled apple and pear
        // rows.
        for (String message : new String[]{"no such table: items", "no such column: name"}) {
            emptyItems();
            DatabaseUtils.reCreateDbIfError(context, "app.db", new SQLiteException(message));
            assertEquals(message, bundled, items());
        }
    }
}
