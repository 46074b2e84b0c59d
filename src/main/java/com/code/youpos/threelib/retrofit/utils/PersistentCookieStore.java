/*
 * Keeps OkHttp cookies per host. load fills an in-memory map from SharedPreferences the first time
 * a host is seen, add and get change that map, and save writes the host's whole set back. Both
 * public methods are synchronized because they share the map.
 */
package com.code.youpos.threelib.retrofit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept per host, in memory and in SharedPreferences (one string set per host, each entry
 * in Set-Cookie form). Expired cookies are dropped.
 */
public class PersistentCookieStore {

    private static final String PREFS_NAME = "CookiePrefsFile";

    private final SharedPreferences prefs;
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public synchronized void add(HttpUrl url, Cookie cookie) {
        Map<String, Cookie> hostCookies = load(url);
        // The key is name@domain+path, so a cookie with the same name, domain and path replaces
        // the earlier one, while an already-expired cookie deletes it instead.
        String key = cookie.name() + "@" + cookie.domain() + cookie.path();
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            hostCookies.remove(key);
        } else {
            hostCookies.put(key, cookie);
        }
        save(url.host(), hostCookies);
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        Map<String, Cookie> hostCookies = load(url);
        List<Cookie> result = new ArrayList<>();
        // Expired cookies are pruned on every read, and the set is written back only if any were
        // removed, so a read that finds nothing expired costs no disk write.
        boolean dropped = hostCookies.values().removeIf(c -> c.expiresAt() < System.currentTimeMillis());
        for (Cookie cookie : hostCookies.values()) {
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        if (dropped) {
            save(url.host(), hostCookies);
        }
        return result;
    }

    private Map<String, Cookie> load(HttpUrl url) {
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            hostCookies = new LinkedHashMap<>();
            for (String text : prefs.getStringSet(url.host(), new HashSet<>())) {
                // Stored text is parsed again against the request URL; Cookie.parse returns null
                // for text it rejects, and such entries are skipped and disappear at the next
                // save.
                Cookie cookie = Cookie.parse(url, text);
                if (cookie != null) {
                    hostCookies.put(cookie.name() + "@" + cookie.domain() + cookie.path(), cookie);
                }
            }
            cookies.put(url.host(), hostCookies);
        }
        return hostCookies;
    }

    private void save(String host, Map<String, Cookie> hostCookies) {
        Set<String> texts = new HashSet<>();
        for (Cookie cookie : hostCookies.values()) {
            texts.add(cookie.toString());
        }
        prefs.edit().putStringSet(host, texts).apply();
    }
}
