/*
 * Wraps the app's default SharedPreferences as a string-keyed store, looking the preferences up on
 * every call. Writes go through an editor and commit, which saves synchronously before returning.
 * put stores any value as its toString text, and null removes the key. PersistanceManager builds
 * its JSON storage on get and put.
 */
package com.lordanex.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class PropertyManager {
    private Context mContext;

    public PropertyManager(Context context) {
        this.mContext = context;
    }

    /**
     * Returns null when the key is absent.
     */
    public String get(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sharedPreferences.getString(key, null);
    }

    public String get(String key, String def) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sharedPreferences.getString(key, def);
    }

    public void put(String key, Object value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value == null ? null: value.toString());
        editor.commit();
    }

    /**
     * Absent keys read as false.
     */
    public Boolean getBoolean(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sharedPreferences.getBoolean(key, Boolean.FALSE);
    }

    public void putBoolean(String key, Boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Copies every bundle entry as a string in one commit; it fits bundles from
     * RequestManager.prepareParams, whose values are all strings.
     */
    public void storeBundle(Bundle b) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Set<String> keys = b.keySet();
        for (String s : keys) {
            editor.putString(s, b.getString(s));
        }
        editor.commit();
    }

    /**
     * Removes every key the regular expression matches in full, one commit per key; a null pattern
     * does nothing. For example "score|user" removes those two keys but not "user2".
     */
    public void clear(String pattern) {
        if (pattern != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            Pattern mPattern = Pattern.compile(pattern);
            Map<String, ?> prefStore = sharedPreferences.getAll();
            Set<String> keysMap = prefStore.keySet();
            for (String key : keysMap) {
                if (mPattern.matcher(key).matches()) {
                    put(key, null);
                }
            }
        }
    }

    /**
     * Falls back to def when the key is absent or not an integer: "12" gives 12, while "abc" or a
     * missing key gives def.
     */
    public Integer getInteger(String key, Integer def) {
        Integer intValue = def;
        try {
            intValue = Integer.parseInt(get(key));
        } catch (Exception e) {

        }
        return intValue;
    }
}
