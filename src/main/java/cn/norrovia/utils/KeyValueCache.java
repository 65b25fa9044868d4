/*
 * Keeps small named stores in Android SharedPreferences through one shared instance that holds no
 * state of its own. Every call reopens the store named by name, in private mode, from the given
 * context, so callers choose the file on each call. Writes use apply(), which updates the
 * in-memory copy at once so a following read sees the new value, then writes the file in the
 * background without reporting failure.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Small persistent key-value stores, one SharedPreferences file per name.
 */
public class KeyValueCache {

    private static final KeyValueCache instance = new KeyValueCache();

    public static KeyValueCache getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public Map<String, ?> getAll(Context context, String name) {
        return prefs(context, name).getAll();
    }

    public String getString(Context context, String name, String key, String defaultValue) {
        return prefs(context, name).getString(key, defaultValue);
    }

    public void putString(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).apply();
    }

    public void remove(Context context, String name, String key) {
        prefs(context, name).edit().remove(key).apply();
    }

    public boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        return prefs(context, name).getBoolean(key, defaultValue);
    }

    public void putBoolean(Context context, String name, String key, boolean value) {
        prefs(context, name).edit().putBoolean(key, value).apply();
    }
}
