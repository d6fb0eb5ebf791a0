/*
 * Stand-in for Google's Mobile Ads SDK, which the registries here do not serve: no ad is fetched or
 * shown. Only the members that AdsAssistants calls are here (see README).
 */
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Carries no width or height, unlike the SDK's smart banner.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
