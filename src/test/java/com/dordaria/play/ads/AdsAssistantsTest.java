/*
 * Robolectric tests for AdsAssistants. Most cases serve a JSON body through ConfigServer, run
 * prepareAdsConfig and pump the main Looper with await until the load listener has fired. They
 * then check the chosen ad network, the session object, the update fields, where banners are
 * placed and the interstitial pacing preferences. Ad results arrive as posts on the main Looper,
 * so every assertion about them comes after an await.
 */
package com.dordaria.play.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dordaria.play.configserver.ConfigServer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.dordaria.play.example.ExampleRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsAssistantsTest {

    /**
     * Starts without a comma, so callers prepend one (as in "," + OPTIONAL) to append these update
     * keys after the required ones.
     */
    private static final String OPTIONAL = "\"CHECK_UPDATE\":true,\"VERSION_NAME\":\"2.1\",\"UPDATE_DIALOG_TYPE\":2,\"APP_PACKAGE_NAME\":\"com.example.next\"";

    private Activity activity;
    /**
     * Counts load-listener calls; the tests expect exactly 1 per prepareAdsConfig, whether the
     * load succeeds or fails.
     */
    private int loaded;
    /**
     * Banner and ad listener outcomes in arrival order; await polls until this is non-empty.
     */
    private final List<String> told = new ArrayList<>();
    private final BannerListener bannerListener = new BannerListener() {
        @Override
        public void onReceiveAd(View banner) {
            told.add("received");
        }

        @Override
        public void onFailedToReceiveAd(View banner) {
            told.add("failed");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * optional must be empty or start with a comma. For example, config("ADMOB", "STARTAPP",
     * "banner", "") gives
     * {"adsonlineconfig":{...,"ADS_PRIORITY_NO_1":"ADMOB","ADS_PRIORITY_NO_2":"STARTAPP"}}.
     */
    private static String config(String priority1, String priority2, String banner, String optional) {
        return "{\"adsonlineconfig\":{\"ADS_APP_ID\":\"app\",\"ADS_ADMOB_BANNER\":\"" + banner
                + "\",\"ADS_ADMOB_INTERSTITIALS\":\"inter\",\"ADS_STARTAPP_APPID\":\"start\",\"ADS_PRIORITY_NO_1\":\""
                + priority1 + "\",\"ADS_PRIORITY_NO_2\":\"" + priority2 + "\"" + optional + "}}";
    }

    /** A new AdsAssistants that ran prepareAdsConfig against body, once its listener was called. */
    private AdsAssistants load(String body) throws Exception {
        // Replaces whatever body was served before; a null body is answered with 404.
        ConfigServer.serve(body);
        // Reset before the listener is attached, so the count covers only this load.
        loaded = 0;
        AdsAssistants ads = new AdsAssistants(activity);
        ads.setAdsLoadListener(() -> loaded++);
        ads.prepareAdsConfig();
        // await gives up after about five seconds, so a listener that never fires shows up as
        // loaded == 0 in the caller's assertion.
        await(() -> loaded > 0);
        return ads;
    }

    @Test
    public void prepareAdsConfigChoosesByPriorityAndStoresTheSession() throws Exception {
        AdsAssistants ads = load(config("ADMOB", "STARTAPP", "banner", "," + OPTIONAL));
        assertEquals(1, loaded);
        assertFalse(ads.isFailedLoadOnlineConfig());
        assertEquals("ADMOB", ads.getActivatedAds());
        AdsObj session = ads.getSessionAdsObj();
        assertEquals("ADMOB", session.getCurrentActivatedAds());
        assertEquals("STARTAPP", session.getADS_PRIORITY_NO_2());
        assertEquals("app", session.getADS_APP_ID());
        assertEquals("banner", session.getADS_ADMOB_BANNER());
        assertEquals("inter", session.getADS_ADMOB_INTERSTITIALS());
        assertEquals("start", session.getADS_STARTAPP_APPID());
        assertEquals("com.example.next", session.getAPP_PACKAGE_NAME());
        assertTrue(ads.isCheckUpdate());
        assertEquals("2.1", ads.getVersionName());
        assertEquals(2, ads.getUpdateDialogType());
        assertEquals("com.example.next", ads.getAppPackageName());
    }

    @Test
    public void failingAdmobFallsBackToPriorityTwoAndStartAppFirstNeedsNoProbe() throws Exception {
        // An empty banner id makes AdView report failure code 1, so the expected choice drops from
        // ADMOB to priority 2.
        AdsAssistants fallback = load(config("ADMOB", "STARTAPP", "", ""));
        assertEquals(1, loaded);
        assertEquals("STARTAPP", fallback.getActivatedAds());
        assertEquals("STARTAPP", fallback.getSessionAdsObj().getCurrentActivatedAds());

        // No optional keys are given, so the update fields are expected at their defaults: false,
        // null, 0 and null.
        AdsAssistants startApp = load(config("STARTAPP", "ADMOB", "banner", ""));
        assertEquals(1, loaded);
        assertEquals("STARTAPP", startApp.getActivatedAds());
        assertEquals("ADMOB", startApp.getSessionAdsObj().getADS_PRIORITY_NO_2());
        assertFalse(startApp.isCheckUpdate());
        assertNull(startApp.getVersionName());
        assertEquals(0, startApp.getUpdateDialogType());
        assertNull(startApp.getAppPackageName());
    }

    @Test
    public void failedConfigEndsWithTheFlagAndTheListener() throws Exception {
        // Four failing bodies: an empty body, a 404, a config whose ADS_PRIORITY_NO_2 key is
        // renamed, and ADMOB in both slots with an empty banner id, so the fallback fails as well.
        String[] bodies = {"", null, config("ADMOB", "STARTAPP", "banner", "").replace("\"ADS_PRIORITY_NO_2\"", "\"OTHER\""),
                config("ADMOB", "ADMOB", "", "")};
        for (String body : bodies) {
            // Cleared each round so that a toast from an earlier body cannot satisfy the check
            // below.
            ShadowToast.reset();
            AdsAssistants ads = load(body);
            assertEquals(body, 1, loaded);
            assertTrue(body, ads.isFailedLoadOnlineConfig());
            assertNull(body, ads.getActivatedAds());
            // Only the empty and 404 bodies are expected to toast the connection error; the
            // malformed and all-failing configs must fail without a toast.
            assertEquals(body, body == null || body.isEmpty() ? "Error Load Ads: Server Connection Error" : null,
                    ShadowToast.getTextOfLatestToast());
        }

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network isNetworkAvailable returns false. The listener is still expected
        // to fire once, with the failed flag set and no session object.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdsAssistants offline = load(config("ADMOB", "STARTAPP", "banner", ""));
        assertEquals(1, loaded);
        assertTrue(offline.isFailedLoadOnlineConfig());
        assertNull(offline.getSessionAdsObj());
    }

    @Test
    public void laterScreensStartStartAppOnceAndResetTheSession() throws Exception {
        AdsAssistants alternate = new AdsAssistants(activity);
        alternate.updateStartAppSDKForAlternate("alternate");
        // No network is expected to be activated here. A banner created afterwards is still
        // expected to be received, which Banner reports only once StartAppSDK has been started
        // with a non-empty app id.
        alternate.runStartApp(true);
        assertNull(alternate.getActivatedAds());
        alternate.createStartAppBanner(new LinearLayout(activity), bannerListener);
        await(() -> !told.isEmpty());
        assertEquals("[received]", told.toString());

        AdsAssistants afterStart = new AdsAssistants(activity);
        afterStart.runStartApp(false);
        assertNull(afterStart.getActivatedAds());

        // A fresh instance created after the reset activates STARTAPP while one created before it
        // did not, so the session outlives any single AdsAssistants.
        afterStart.resetSession();
        assertNull(afterStart.getSessionAdsObj());
        AdsAssistants afterReset = new AdsAssistants(activity);
        afterReset.runStartApp(false);
        assertEquals("STARTAPP", afterReset.getActivatedAds());
    }

    @Test
    public void admobBannerShowsItsContainerOnlyWhenLoadedUnlessGivenAListener() throws Exception {
        AdsAssistants ads = load(config("ADMOB", "STARTAPP", "banner", ""));
        LinearLayout good = new LinearLayout(activity);
        // Starts hidden, so the VISIBLE check below proves the successful load is what showed it.
        good.setVisibility(View.GONE);
        ads.createAdmobBanner(good, "banner", AdSize.SMART_BANNER, null);
        LinearLayout failed = new LinearLayout(activity);
        ads.createAdmobBanner(failed, "", AdSize.SMART_BANNER, null);
        LinearLayout listened = new LinearLayout(activity);
        // With its own listener supplied, the container is expected to stay visible after failure,
        // and the listener gets code 1.
        ads.createAdmobBanner(listened, "", AdSize.SMART_BANNER, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                told.add("failed " + errorCode);
            }
        });
        // The AdView is added at once, before any result arrives.
        assertEquals(1, good.getChildCount());
        // Posts run in order, so once the later listener's failure lands, the earlier load for
        // good has been delivered too.
        await(() -> !told.isEmpty());
        assertEquals(View.VISIBLE, good.getVisibility());
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(View.VISIBLE, listened.getVisibility());
        assertEquals("[failed 1]", told.toString());
    }

    @Test
    public void startAppBannerGoesCenteredIntoEitherLayout() throws Exception {
        AdsAssistants ads = load(config("STARTAPP", "ADMOB", "banner", ""));
        LinearLayout linear = new LinearLayout(activity);
        // Banner posts its result from its constructor, so a listener set before the Looper runs
        // still hears it.
        ads.createStartAppBanner(linear, bannerListener);
        await(() -> !told.isEmpty());
        assertEquals("[received]", told.toString());
        assertTrue(linear.getChildAt(0) instanceof Banner);
        assertEquals(Gravity.CENTER, linear.getGravity());

        RelativeLayout relative = new RelativeLayout(activity);
        ads.createStartAppBanner(relative);
        int[] rules = ((RelativeLayout.LayoutParams) relative.getChildAt(0).getLayoutParams()).getRules();
        // RelativeLayout.TRUE is -1, the value stored in the rules array for a rule that is set.
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    @Test
    public void interstitialPacingRecordsCounterAndLastTime() {
        AdsAssistants ads = new AdsAssistants(activity);
        // Both pacing values read 0 before anything has been saved.
        assertEquals(0, ads.getCounterAds(activity));
        assertEquals(0, ads.getLastTimeDisplayAds(activity));
        ads.saveCounterAds(activity, 3);
        long before = System.currentTimeMillis();
        ads.saveLastTimeDisplayAds(activity);
        // The counter is read back through a new instance, so it persists beyond the instance that
        // saved it.
        assertEquals(3, new AdsAssistants(activity).getCounterAds(activity));
        long last = ads.getLastTimeDisplayAds(activity);
        assertTrue(last >= before && last <= System.currentTimeMillis());
    }
}
