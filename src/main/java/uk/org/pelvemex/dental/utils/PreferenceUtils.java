/*
 * Stores the login and the password in one private preferences file. Each getInstance call makes a
 * fresh wrapper over the same file, so instances share nothing but that file.
 */
package uk.org.pelvemex.dental.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the login and password last typed on the log-in screen.
 */
public class PreferenceUtils {

    private static final String PREF_FILE = "credentials";
    private static final String LOGIN_KEY = "login";
    private static final String PASSWORD_KEY = "password";

    private SharedPreferences pref;

    private PreferenceUtils(Context context) {
        pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getInstance(Context context) {
        // The application context is used, so a wrapper does not hold on to an activity.
        return new PreferenceUtils(context.getApplicationContext());
    }

    public void setCredentials(String login, String password) {
        // commit writes before it returns, so a read that follows sees both values.
        pref.edit().putString(LOGIN_KEY, login).putString(PASSWORD_KEY, password).commit();
    }

    public String getLogin() {
        // Gives an empty string when nothing is saved.
        return pref.getString(LOGIN_KEY, "");
    }

    public String getPassword() {
        return pref.getString(PASSWORD_KEY, "");
    }

    public void clearCredentials() {
        // Clears every key in the file, not just these two.
        pref.edit().clear().commit();
    }
}
