/*
 * Serves read-only lookups of values from the app's "parentalSettings" shared preferences to other
 * components through a content URI. A static UriMatcher accepts three keys, each followed by a
 * "string" type segment, and maps all of them to code 1. query splits the path into key and type,
 * reads the preference and returns it in a one-column MatrixCursor. Insert, delete and update all
 * throw, so nothing can be written through this provider.
 */
package com.oblarix.protecthor.repository.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ProtecthorProvider extends ContentProvider {
    /**
     * Shared by every instance and filled once by the static block below before any query runs.
     */
    private static final UriMatcher uriMatcher;
    public static final Uri contentUri = Uri.parse("content://com.oblarix.protecthor.authority/user_token");

    @Override
    public boolean onCreate() {
        // Nothing is set up here; the preferences are opened on each query through getContext().
        return true;
    }

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.oblarix.protecthor.authority", "user_token/string", 1);
        uriMatcher.addURI("com.oblarix.protecthor.authority", "appPermissions/string", 1);
        uriMatcher.addURI("com.oblarix.protecthor.authority", "appPermissionsControlled/string", 1);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Any URI not registered in the static block falls through to the IllegalArgumentException
        // at the end.
        if (uriMatcher.match(uri) == 1) {
            // Path is "<preference key>/<value type>"
            String key = uri.getPathSegments().get(0);
            String type = uri.getPathSegments().get(1);
            // The column is named after the key, so callers read the value back under the same key
            // they asked for.
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{key});
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("parentalSettings", Context.MODE_PRIVATE);
            // A missing key yields a cursor that has the column but zero rows, so callers must
            // check getCount or moveToFirst rather than expect a null cursor.
            if (sharedPreferences.contains(key)) {
                MatrixCursor.RowBuilder newRow = matrixCursor.newRow();
                if ("string".equals(type)) {
                    newRow.add(sharedPreferences.getString(key, null));
                } else if ("boolean".equals(type)) {
                    // Booleans are returned as 1 or 0, since MatrixCursor rows carry no boolean
                    // type.
                    newRow.add(sharedPreferences.getBoolean(key, false) ? 1 : 0);
                } else if ("long".equals(type)) {
                    newRow.add(sharedPreferences.getLong(key, 0L));
                } else if ("integer".equals(type)) {
                    newRow.add(sharedPreferences.getInt(key, 0));
                } else if ("float".equals(type)) {
                    newRow.add(sharedPreferences.getFloat(key, 0.0f));
                } else {
                    throw new IllegalArgumentException("Unsupported type " + uri);
                }
            }
            return matrixCursor;
        }
        throw new IllegalArgumentException("Unsupported uri " + uri);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return "vnd.android.cursor.item/vnd.com.oblarix.protecthor.authority.item";
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
