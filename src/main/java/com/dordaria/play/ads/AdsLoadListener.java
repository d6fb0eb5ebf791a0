/*
 * Callback AdsAssistants fires when loading the ad config ends, successfully or not.
 */
package com.dordaria.play.ads;

public interface AdsLoadListener {

    void onConfigLoaded();

}
