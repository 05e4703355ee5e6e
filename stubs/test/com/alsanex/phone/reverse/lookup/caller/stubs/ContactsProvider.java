// Stand-in for the device's contacts provider, for the tests.
package com.alsanex.phone.reverse.lookup.caller.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts), for the tests:
 * it keeps the rows inserted into each table (contacts, raw_contacts, data) and answers queries
 * of the form "column = ?".
 */
public class ContactsProvider extends ContentProvider {
    public final Map<String, List<ContentValues>> tables = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only a single "column = ?" selection is matched, against selectionArgs[0], and sortOrder
        // is ignored; a null selection throws here, while the device's contacts provider takes
        // full SQL selections.
        String column = selection.split("=")[0].trim();
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : tables.getOrDefault(uri.getLastPathSegment(), new ArrayList<>())) {
            if (selectionArgs[0].equals(row.getAsString(column))) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> table = tables.computeIfAbsent(uri.getLastPathSegment(), name -> new ArrayList<>());
        table.add(values);
        return ContentUris.withAppendedId(uri, table.size());
    }

    @Override
    public String getType(Uri uri) {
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
}
