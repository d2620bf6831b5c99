package com.allevia.quran;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Process-wide state shared by the screens and the playback services.
 */
public final class App {

    /** Set while a screen of the app is in front; the services only report progress then. */
    private static volatile boolean resumed = false;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void markResumed() {
        resumed = true;
    }

    public static void markPaused() {
        resumed = false;
    }

    public static boolean isResumed() {
        return resumed;
    }

    /** Ads load unless a remove-ads subscription is stored. */
    public static boolean shouldLoadAds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return !prefs.getBoolean("removeads_1_month", false) && !prefs.getBoolean("removeads_1_year", false);
    }
}
