/*
 * Stand-in for the StartApp SDK, which the registries here do not serve: no ad is fetched or shown.
 * Only the members that AdsAssistants calls are here (see README).
 */
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.startapp.android.publish.adsCommon.StartAppSDK;

public class Banner extends View {

    private BannerListener bannerListener;

    /**
     * Reports later on the main Looper to the listener, if one is set by then: received when
     * StartAppSDK was started with an app id, else failed.
     */
    public Banner(Activity activity) {
        super(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bannerListener == null) {
                    return;
                }
                if (StartAppSDK.isStarted(getContext())) {
                    bannerListener.onReceiveAd(Banner.this);
                } else {
                    bannerListener.onFailedToReceiveAd(Banner.this);
                }
            }
        });
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }
}
