/*
 * Stand-in for Google's Mobile Ads SDK, which the registries here do not serve: no ad is fetched or
 * shown. Only the members that AdsAssistants calls are here (see README).
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
