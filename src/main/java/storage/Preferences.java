package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblarix.protecthor.ProtectionManager;

import java.util.Set;

/**
 * The app's settings, in the SharedPreferences file that ProtecthorProvider serves.
 */
public class Preferences {
    public static final String FILE_NAME = "parentalSettings";
    private static final Preferences INSTANCE = new Preferences();

    public static Preferences getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return ProtectionManager.getInstance().getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public boolean isEnabled(String key) {
        return getBoolean(key);
    }

    public String getString(String key) {
        return preferences().getString(key, null);
    }

    public int getInt(String key) {
        return preferences().getInt(key, 0);
    }

    public Set<String> getStringSet(String key) {
        return preferences().getStringSet(key, null);
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public void putStringSet(String key, Set<String> value) {
        preferences().edit().putStringSet(key, value).apply();
    }
}
