package com.android.launcher3.protecthor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * A simple API Client for communicating with a ContentProvider that allows for
 * different ways of reading data from Shared Preferences
 *
 */
public class SharedPreferenceAPIClient {

    /**
     * The provider must be registered under this authority, or every query fails and the getters
     * fall back to their defaults.
     */
    public static final String AUTHORITY = "com.oblarix.protecthor.authority";
    public static final String APP_PERMISSIONS_KEY = "appPermissions";
    public static final String APP_PERMISSIONS_CONTROLLED_KEY = "appPermissionsControlled";

    /**
     * Each type name becomes the last path segment of the query URI, so the provider can tell
     * which type to return.
     */
    private static final String BOOLEAN_TYPE = "boolean";
    private static final String INT_TYPE = "integer";
    private static final String STRING_TYPE = "string";
    private static final String FLOAT_TYPE = "float";
    private static final String LONG_TYPE = "long";

    private ContentResolver contentResolver;
    private String authority;
    private Context context;

    /**
     * Initialise a {@code SharedPreferenceAPIClient} from a {@code Context}
     * for the provider registered under the given authority.
     */
    public SharedPreferenceAPIClient(Context context, String authority) {
        this.authority = authority;
        this.context = context;
        contentResolver = context.getContentResolver();
    }

    /**
     * Each value helper reads only column 0 of the first row. A null cursor or an empty cursor
     * returns the default. The helper closes the cursor itself, so callers must not reuse it.
     */
    private boolean getBooleanValue(Cursor c, boolean defaultValue) {
        if (c == null) {
            return defaultValue;
        }
        boolean value = defaultValue;
        if (c.moveToFirst()) {
            // Any positive int counts as true. Zero and negative values count as false.
            value = c.getInt(0) > 0;
        }
        c.close();
        return value;
    }

    private float getFloatValue(Cursor c, float defaultValue) {
        if (c == null) {
            return defaultValue;
        }
        float value = defaultValue;
        if (c.moveToFirst()) {
            value = c.getFloat(0);
        }
        c.close();
        return value;
    }

    private int getIntValue(Cursor c, int defaultValue) {
        if (c == null) {
            return defaultValue;
        }
        int value = defaultValue;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        c.close();
        return value;
    }

    private long getLongValue(Cursor c, long defaultValue) {
        if (c == null) {
            return defaultValue;
        }
        long value = defaultValue;
        if (c.moveToFirst()) {
            value = c.getLong(0);
        }
        c.close();
        return value;
    }

    private String getStringValue(Cursor c, String defaultValue) {
        if (c == null) {
            return defaultValue;
        }
        String value = defaultValue;
        if (c.moveToFirst()) {
            // A row whose column holds SQL NULL returns null, not the default.
            value = c.getString(0);
        }
        c.close();
        return value;
    }

    /**
     * Get the boolean value of the supplied key. Default value is returned on
     * no value.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Uri uri = getContentUri(key, BOOLEAN_TYPE);
        // The provider may return null, for instance when it is missing. The helper then returns
        // the default.
        Cursor c = contentResolver.query(uri, null, null, null, null);
        return getBooleanValue(c, defaultValue);
    }

    /**
     * Get the content uri for the specified key-type pair.
     */
    public Uri getContentUri(String key, String type) {
        Uri authorityUri = Uri.parse("content://" + authority);

        return authorityUri.buildUpon().appendPath(key).appendPath(type).build();
    }

    /**
     * Get the float value of the supplied key. Default value is returned on
     * no value.
     */
    public float getFloat(String key, float defaultValue) {
        Uri uri = getContentUri(key, FLOAT_TYPE);
        Cursor c = contentResolver.query(uri, null, null, null, null);
        return getFloatValue(c, defaultValue);
    }

    /**
     * Get the integer value of the supplied key. Default value is returned on no
     * value.
     */
    public int getInt(String key, int defaultValue) {
        Uri uri = getContentUri(key, INT_TYPE);
        Cursor c = contentResolver.query(uri, null, null, null, null);
        return getIntValue(c, defaultValue);
    }

    /**
     * Get the long value of the supplied key. Default value is returned on
     * no value.
     */
    public long getLong(String key, long defaultValue) {
        Uri uri = getContentUri(key, LONG_TYPE);
        Cursor c = contentResolver.query(uri, null, null, null, null);
        return getLongValue(c, defaultValue);
    }

    /**
     * Get the string value of the supplied key. Default value is returned on no
     * value.
     */
    public String getString(String key, String defaultValue) {
        Uri uri = getContentUri(key, STRING_TYPE);
        Cursor c = contentResolver.query(uri, null, null, null, null);
        return getStringValue(c, defaultValue);
    }

}
