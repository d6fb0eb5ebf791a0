/*
 * Shows an app's use of the library: it sets a LinearLayout as the content and registers a load
 * listener before calling prepareAdsConfig. When the config loads, the listener adds an AdMob
 * banner with the session's unit id, or else a StartApp banner. If loading failed it adds nothing.
 */
package com.dordaria.play.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.dordaria.play.ads.AdsAssistants;
import com.dordaria.play.ads.AdsLoadListener;
import com.dordaria.play.ads.AdsObj;
import com.google.android.gms.ads.AdSize;

import static com.dordaria.play.ads.AdsConfig.ADS_ADMOB;

/**
 * What an app does with the library: load the online config, then put the chosen network's banner
 * into its layout.
 */
public class ExampleActivity extends Activity {

    /**
     * Package-visible so ExampleRun can poll the layout and the assistant.
     */
    LinearLayout layout;
    AdsAssistants adsAssistants;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        setContentView(layout);
        adsAssistants = new AdsAssistants(this);
        adsAssistants.setAdsLoadListener(new AdsLoadListener() {
            @Override
            public void onConfigLoaded() {
                // After a failed load the session object can be null, so this return keeps it from
                // being dereferenced.
                if (adsAssistants.isFailedLoadOnlineConfig()) {
                    return;
                }
                AdsObj session = adsAssistants.getSessionAdsObj();
                // Calling equals on the constant tolerates a null current network, which then
                // takes the StartApp branch.
                if (ADS_ADMOB.equals(session.getCurrentActivatedAds())) {
                    adsAssistants.createAdmobBanner(layout, session.getADS_ADMOB_BANNER(), AdSize.SMART_BANNER, null);
                } else {
                    adsAssistants.createStartAppBanner(layout, null);
                }
            }
        });
        // Called last so the listener is already in place when the load reports.
        adsAssistants.prepareAdsConfig();
    }
}
