/*
 * Static helpers that read or write one typed value, or read every entry, in a named private
 * SharedPreferences file. Each call looks the file up by name through the given Context, so calls
 * with the same file name work on the same stored data. Getters fall back to the caller's default,
 * and setters write one key and save it with apply.
 */
package com.talvitix.free.framework.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * This is a super convenient class which provides functionality to write or read.
 */

public class BaseSharedPreference {
    public static boolean getBoolean(Context pContext, String pFileName, String pKey, boolean pDefault) {
        SharedPreferences _sharedPref = pContext.getSharedPreferences(pFileName, Context.MODE_PRIVATE);
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // rather than returning pDefault.
        return _sharedPref.getBoolean(pKey, pDefault);
    }

    public static void setBoolean(Context pContext, String pFileName, String pKey, boolean pValue) {
        SharedPreferences _sharedPref = pContext.getSharedPreferences(pFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _sharedPref.edit();
        _editor.putBoolean(pKey, pValue);
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after sees the new value but no write failure is reported.
        _editor.apply();
    }

    public static int getInt(Context pContext, String pFileName, String pKey, int pDefault) {
        SharedPreferences _sharedPref = pContext.getSharedPreferences(pFileName, Context.MODE_PRIVATE);
        return _sharedPref.getInt(pKey, pDefault);
    }

    public static void setInt(Context pContext, String pFileName, String pKey, int pValue) {
        SharedPreferences _sharedPref = pContext.getSharedPreferences(pFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _sharedPref.edit();
        _editor.putInt(pKey, pValue);
        _editor.apply();
    }

    public static String getString(Context pContext, String pFileName, String pKey, String pDefault) {
        SharedPreferences _sharedPref = pContext.getSharedPreferences(pFileName, Context.MODE_PRIVATE);
        // With a null pDefault and a missing key, the result is null.
        return _sharedPref.getString(pKey, pDefault);
    }

    public static void setString(Context pContext, String pFileName, String pKey, String pValue) {
        SharedPreferences _sharedPref = pContext.getSharedPreferences(pFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _sharedPref.edit();
        _editor.putString(pKey, pValue);
        _editor.apply();
    }

    public static long getLong(Context pContext, String pFileName, String pKey, long pDefault) {
        SharedPreferences _sharedPref = pContext.getSharedPreferences(pFileName, Context.MODE_PRIVATE);
        // A value saved through setInt still throws ClassCastException here, because the stored
        // type must match exactly.
        return _sharedPref.getLong(pKey, pDefault);
    }

    public static void setLong(Context pContext, String pFileName, String pKey, long pValue) {
        SharedPreferences _sharedPref = pContext.getSharedPreferences(pFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _sharedPref.edit();
        _editor.putLong(pKey, pValue);
        _editor.apply();
    }

    public static float getFloat(Context pContext, String pFileName, String pKey, float pDefault) {
        SharedPreferences _sharedPref = pContext.getSharedPreferences(pFileName, Context.MODE_PRIVATE);
        return _sharedPref.getFloat(pKey, pDefault);
    }

    public static void setFloat(Context pContext, String pFileName, String pKey, float pValue) {
        SharedPreferences _sharedPref = pContext.getSharedPreferences(pFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _sharedPref.edit();
        _editor.putFloat(pKey, pValue);
        _editor.apply();
    }

    public static Map<String, ?> getAllKeys(Context pContext, String pFileName) {
        SharedPreferences _sharedPref = pContext.getSharedPreferences(pFileName, Context.MODE_PRIVATE);
        // Returns an empty map for a file with no entries. The platform says callers must not
        // change this map.
        return _sharedPref.getAll();
    }
}
