/*
 * Stores cookies in a private SharedPreferences file as JSON strings under numbered keys
 * "cookies.0", "cookies.1", and so on, while "cookies.count" holds how many slots have been handed
 * out. addCookie either overwrites the slot whose stored JSON has the same name or appends a new
 * slot and raises the count. getCookies walks slots 0 to count-1 and rebuilds each one as a
 * PersistableCookie. Matching goes by name only, so two cookies that share a name but differ in
 * domain or path end up in one slot.
 */
package com.caldavik.network.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceCookieStore implements CookieStore {
    /**
     * Holds the number of slots used so far, and so also the index the next new cookie gets.
     */
    private static final String COOKIES_NUMBER_KEY = "cookies.count";
    /**
     * Prefix for slot keys; slot i is stored under this prefix followed by i.
     */
    private static final String COOKIES_TEMPLATE_KEY = "cookies.";
    private static final String PREF_FILE = "cookies";
    SharedPreferences pref;

    public PreferenceCookieStore(Context context) {
        pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    
    /**
     * An existing name reuses its slot and leaves the count alone. For example, a new name with
     * count 2 is written to "cookies.2" and the count becomes 3. Both writes go into one editor,
     * so they are committed together.
     */
    public void addCookie(Cookie cookie) {
        int num = pref.getInt(COOKIES_NUMBER_KEY, 0);
        String cookieKey = findCookieKeyByName(cookie.getName()); 
        SharedPreferences.Editor edit = pref.edit();
        if (cookieKey == null) {
            edit.putString(COOKIES_TEMPLATE_KEY + num, cookieToJson(cookie).toString());
            edit.putInt(COOKIES_NUMBER_KEY, ++num);
        } else {
            edit.putString(cookieKey, cookieToJson(cookie).toString());
        }

        edit.commit();
    }

    /**
     * Clears every key in the file, the count included, so the next added cookie starts again at
     * slot 0.
     */
    public void clear() {
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    public boolean clearExpired(Date date) {
        return false;
    }

    /**
     * Scans slots in index order and returns the key of the first one whose stored "name" equals
     * the argument. Missing slots and slots that fail to parse are skipped. Returns null when
     * nothing matches or the count is 0.
     */
    public String findCookieKeyByName(String name) {
        String key = null;
        int num = pref.getInt(COOKIES_NUMBER_KEY, 0);
        for (int i = 0; i < num; i++) {
            String str = pref.getString(COOKIES_TEMPLATE_KEY + i, null);
            if (str == null)
                continue;
            
            try {
                JSONObject cookie = new JSONObject(str);
                if (name.equals(cookie.optString("name"))) { 
                    return COOKIES_TEMPLATE_KEY + i;
                }
            } catch (JSONException e) {
                continue;
            }
        }
        
        return key;
    }

    /**
     * Builds a new list on each call. Missing slots are skipped, so the list can be shorter than
     * the stored count.
     */
    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<Cookie>();
        int num = pref.getInt(COOKIES_NUMBER_KEY, 0);
        for (int i = 0; i < num; i++) {
            String cookieString = pref.getString(COOKIES_TEMPLATE_KEY + i, null);
            if (cookieString == null)
                continue;

            cookies.add(jsonToCookie(cookieString));
        }
        
        return cookies;
    }
    
    /**
     * The expiry is written as epoch milliseconds, and only when the cookie has one. A cookie with
     * no expiry therefore has no "expiration" field.
     */
    private JSONObject cookieToJson(Cookie cookie) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            json.put("version", cookie.getVersion());
            json.put("comment", cookie.getComment());
            json.put("commentURL", cookie.getCommentURL());
            json.put("domain", cookie.getDomain());
            json.put("path", cookie.getPath());
            Date expires = cookie.getExpiryDate();
            if (expires != null) {
                json.put("expiration", expires.getTime());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Missing text fields come back as empty strings and a missing version comes back as 0 through
     * the opt getters. -1 is the fallback that means no expiry was stored, so the date is then
     * left unset. If the JSON fails to parse, the error is printed and an unpopulated cookie is
     * returned.
     */
    private Cookie jsonToCookie(String json) {
        PersistableCookie cookie = new PersistableCookie();
        try {
            JSONObject jsonCookie = new JSONObject(json);
            cookie.setName(jsonCookie.optString("name"));
            cookie.setValue(jsonCookie.optString("value"));
            cookie.setVersion(jsonCookie.optInt("version"));
            cookie.setComment(jsonCookie.optString("comment"));
            cookie.setCommentURL(jsonCookie.optString("commentURL"));
            cookie.setDomain(jsonCookie.optString("domain"));
            cookie.setPath(jsonCookie.optString("path"));
            long expires = jsonCookie.optLong("expiration", -1);
            if (expires != -1) {
                cookie.setExpiryDate(new Date(expires));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cookie;
    }

}
