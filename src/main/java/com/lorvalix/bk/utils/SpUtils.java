/*
 * Wraps the private SharedPreferences file bk_sp. setParam picks the typed put for the value's
 * class and applies it. getParam reads the raw map, so callers cast the result to whatever type
 * was stored. The overloads without a Context use the application context from BaseAppContext.
 */
package com.lorvalix.bk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvalix.bk.base.BaseAppContext;

/**
 * The app's SharedPreferences file.
 */
public class SpUtils {

    /**
     * Every stored value lives in the file of this name, so renaming it leaves all earlier values
     * behind.
     */
    private static final String FILE_NAME = "bk_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores value by its type: Integer, Long, Float, Boolean, otherwise as a String.
     */
    public static void setParam(String key, Object value) {
        setParam(BaseAppContext.getApplicationContext(), key, value);
    }

    private static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        // Types not listed, such as Double, fall to the string branch: 1.5d is stored as "1.5" and
        // read back as a String.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A null value puts a null string, which SharedPreferences treats as removing the key,
            // so a later getParam returns the default.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and writes to disk in the background, so a getParam right
        // after already sees the value.
        editor.apply();
    }

    /**
     * Returns the stored value whatever its type, or defaultObject when the key is absent.
     */
    public static Object getParam(String key, Object defaultObject) {
        return getParam(BaseAppContext.getApplicationContext(), key, defaultObject);
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        // getAll keeps each value's stored type. getParam(key, 0) on a key stored as a String
        // returns that String, and an int cast of it would fail.
        Object value = getSp(context).getAll().get(key);
        return value != null ? value : defaultObject;
    }
}
