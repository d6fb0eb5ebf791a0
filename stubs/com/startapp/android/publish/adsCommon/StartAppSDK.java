/*
 * Stand-in for the StartApp SDK, which the registries here do not serve: no ad is fetched or shown.
 * Only the members that AdsAssistants calls are here (see README).
 */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;

public class StartAppSDK {

    private static final String PREF_NAME = "startapp-stand-in";

    /**
     * Once started with a non-empty app id, the application stays started; the state is kept in the
     * application's shared preferences.
     */
    public static void init(Activity activity, String appId, boolean returnAds) {
        // returnAds is ignored; StartApp uses it to turn return ads on or off.
        if (appId != null && !appId.isEmpty()) {
            activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean("started", true).commit();
        }
    }

    public static boolean isStarted(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("started", false);
    }
}
