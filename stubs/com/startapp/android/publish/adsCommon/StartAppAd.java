/*
 * Stand-in for the StartApp SDK, which the registries here do not serve: no ad is fetched or shown.
 * Only the members that AdsAssistants calls are here (see README).
 */
package com.startapp.android.publish.adsCommon;

public class StartAppAd {

    /**
     * The stand-in shows no splash, so there is nothing to disable.
     */
    public static void disableSplash() {
    }
}
