/*
 * Each getInstance call wraps the named private SharedPreferences file in a new helper, and every
 * read and write goes straight to that file. Writes use apply, so they land in memory at once and
 * reach disk in the background; a later get on the same file already sees them. putObject and
 * getObject pair up: the value goes through Java serialization and then Base64 with no line
 * breaks, and is stored as a string under the key.
 */
package com.code.youpos.core.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's key-value storage on one SharedPreferences file. Objects are kept as Base64 of their
 * Java serialization.
 */
public class PreferencesHelper {

    private final SharedPreferences prefs;

    private PreferencesHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * The helper is new on each call, but Android returns the same SharedPreferences object for
     * the same name within a process, so all helpers for one name share their data.
     */
    public static PreferencesHelper getInstance(String name, Context context) {
        return new PreferencesHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public String getString(String key) {
        // A missing key gives "", not null.
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key gives 0, the same as a stored 0, so callers can't tell the two apart; getInt
     * behaves the same way.
     */
    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /** Stores a Serializable object; null removes the key. */
    public void putObject(String key, Object value) {
        if (value == null) {
            remove(key);
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // A value that isn't Serializable throws ClassCastException here. The catch only
            // prints it, so whatever was stored under the key before stays there.
            out.writeObject((Serializable) value);
            out.close();
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The object stored under key, or null when there is none or it can't be read. */
    public Object getObject(String key) {
        String stored = prefs.getString(key, null);
        if (stored == null || stored.isEmpty()) {
            return null;
        }
        // The Base64 flag must match putObject's. A string that isn't Base64 of serialized data
        // ends in the catch and gives null.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
