/*
 * Stand-in for Google's Mobile Ads SDK, which the registries here do not serve: no ad is fetched or
 * shown. Only the members that AdsAssistants calls are here (see README).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static final String PREF_NAME = "mobileads-stand-in";

    /**
     * Once initialized with a non-empty app id, the application stays initialized; the state is kept
     * in the application's shared preferences.
     */
    public static void initialize(Context context, String appId) {
        if (appId != null && !appId.isEmpty()) {
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean("initialized", true).commit();
        }
    }

    static boolean isInitialized(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("initialized", false);
    }
}
