/*
 * Constants shared by the ads package: the network names that priority strings are compared
 * against, the config address and top-level JSON key that AdsAssistants reads, and fixed priority
 * and id values.
 */
package com.dordaria.play.ads;

public class AdsConfig {

    public static final boolean SHOW_ANIMATION_CONNECT = false;
    public static final String ADS_CONFIGMODE_ONLINE_URL = "https://ads-config.example/vpn/mysystem.json";

    public static final int ADS_CONFIGMODE = 1;

    /**
     * Priority values from the JSON must equal ADS_ADMOB exactly, case included, to select Admob.
     */
    public static final String ADS_ADMOB = "ADMOB";
    public static final String ADS_STARTAPP = "STARTAPP";

    public static final String ADS_PRIORITY_NO_1 = "ADMOB";
    public static final String ADS_PRIORITY_NO_2 = "STARTAPP";
    public static final String ADS_APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String ADS_ADMOB_BANNER = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static final String ADS_ADMOB_INTERSTITIALS = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static final String ADS_STARTAPP_APPID = "YOUR_STARTAPP_APP_ID";

    /**
     * Key of the object in the downloaded JSON that holds the ad settings.
     */
    public static final String JSONARRAY_ADSNAME = "adsonlineconfig";

}
