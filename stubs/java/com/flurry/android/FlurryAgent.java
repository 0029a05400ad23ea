/*
 * Stand-in for the Flurry analytics SDK, which no registry serves. Analytics is not rebuilt: the
 * calls the app makes are only logged.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Every call only logs, ignoring its arguments; Flurry itself records sessions.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init");
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "start session");
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "end session");
    }
}
