/*
 * Stand-in for the StartApp SDK, which the registries here do not serve: no ad is fetched or shown.
 * Only the members that AdsAssistants calls are here (see README).
 */
package com.startapp.android.publish.ads.banner;

import android.view.View;

/**
 * StartApp's listener also declares onClick(View), absent here.
 */
public interface BannerListener {

    void onReceiveAd(View banner);

    void onFailedToReceiveAd(View banner);
}
