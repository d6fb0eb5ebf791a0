/*
 * Fetches an ad configuration as JSON in the background, chooses which ad network to activate, and
 * reports the outcome through an AdsLoadListener. prepareAdsConfig starts the flow: AdsOnlineTask
 * downloads and parses the config into the fields, then checkAvailableAds tries the first-priority
 * network and, if an Admob test banner fails to load, the second. The chosen network is kept in
 * activatedAds and saved as a Gson-serialized AdsObj in a private SharedPreferences file, along
 * with a StartApp-started flag. Banner helpers add Admob or StartApp views to caller layouts, and
 * a second preference file named from the package holds an interstitial counter and a last-display
 * time. The listener should be set before prepareAdsConfig, since the no-network and error paths
 * call it directly.
 */
package com.dordaria.play.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.dordaria.play.utils.JsonUtils;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import static com.dordaria.play.ads.AdsConfig.ADS_ADMOB;
import static com.dordaria.play.ads.AdsConfig.ADS_CONFIGMODE_ONLINE_URL;
import static com.dordaria.play.ads.AdsConfig.ADS_STARTAPP;
import static com.dordaria.play.ads.AdsConfig.JSONARRAY_ADSNAME;

public class AdsAssistants {

    /**
     * Used as the Context for preferences, SDK initialization, ad views and toasts.
     */
    private Activity mainActivity;

    /**
     * Replaced by a fresh snapshot of the current fields each time saveAdsObj persists.
     */
    private AdsObj adsObj;

    /**
     * The config priority checkAvailableAds is trying; it starts at 1 and each Admob load failure
     * adds one.
     */
    private int counterPriority;
    private AdsLoadListener adsLoadListener;
    /**
     * Guards StartAppSDK.init so it runs at most once per instance; startStartAppSDK and
     * updateStartAppSDKForAlternate share it.
     */
    private boolean startAppInit;
    /**
     * Becomes ADS_ADMOB when the Admob probe loads, or ADS_STARTAPP when startStartAppSDK
     * initializes StartApp; null before either.
     */
    private String activatedAds;

    /**
     * Filled from the downloaded JSON in AdsOnlineTask.onPostExecute and null until then. A
     * priority equal to ADS_ADMOB selects Admob; any other value selects StartApp.
     */
    private String AdsPriorityNo1;
    private String AdsPriorityNo2;
    private String AdsAppId;
    private String AdsAdmobBanner;
    private String AdsAdmobInterstitals;
    private String AdsStartAppAppId;
    /**
     * Optional config keys; they keep false, null and 0 when the JSON lacks them.
     */
    private boolean checkUpdate;
    private String versionName;
    private int updateDialogType;
    /**
     * Session file holding the serialized AdsObj and the StartApp-started flag; the counter and
     * last-time values live in the separate file from getPreferenceName.
     */
    private String MY_PREF_NAME = "ywebview-ads-session";

    private String MY_PREF_KEY_STARTAPP_STARTED = "startapp_key";
    private String MY_PREF_KEY_ADSOBJ = "adsobj_key";
    private SharedPreferences adsSession;
    /**
     * Set when there is no network, the body is empty, the JSON fails to parse, or every priority
     * has failed.
     */
    private boolean failedLoadOnlineConfig;
    private String appPackageName;
    private String MY_PREF_KEY_LATESTTIME = "lastdatetime";
    private String MY_PREF_KEY_COUNTER_INTERSTITIAL = "counterads";
    public static int COUNTER_DISPLAY_INTERSITIAL;
    public static int COUNTER_DISPLAY_BANNER;
    public static String LAST_ACTIVE_ADS;
    public static String LAST_ACTIVE_BANNER_ADS;

    /**
     * counterPriority starts at 1 so the first check uses the first priority; adsObj stays empty
     * until saveAdsObj runs.
     */
    public AdsAssistants(Activity mainActivity) {
        this.startAppInit = false;
        this.mainActivity = mainActivity;
        counterPriority = 1;
        adsSession = this.mainActivity.getSharedPreferences(MY_PREF_NAME, Context.MODE_PRIVATE);
        adsObj = new AdsObj();
    }

    public boolean isFailedLoadOnlineConfig() {
        return failedLoadOnlineConfig;
    }

    /**
     * An Admob priority resolves later in checkAdmobRequest's callbacks, which either finish or
     * raise counterPriority and call back in here. A StartApp priority is started, saved and
     * reported at once. Example with ADMOB then STARTAPP and a failing probe: pass 1 tries Admob,
     * the failure sets the counter to 2 and re-enters, and StartApp is started before
     * onConfigLoaded. With ADMOB twice and both failing, the counter reaches 3 and the failure
     * branch runs.
     */
    private void checkAvailableAds() {
        Log.d("YVW","Check Available Ads");

        // counterPriority is 1 on the first pass and 2 after one Admob failure; past 2 every
        // priority has failed, so the config counts as failed and the listener is called.
        if (counterPriority == 1) {
            if (AdsPriorityNo1.equals(ADS_ADMOB)) {
                checkAdmobRequest();
            } else {
                runStartApp(true);
                if (adsLoadListener != null) adsLoadListener.onConfigLoaded();
            }
        }
        if (counterPriority == 2) {
            if (AdsPriorityNo2.equals(ADS_ADMOB)) {
                checkAdmobRequest();
            } else {
                runStartApp(true);
                if (adsLoadListener != null) adsLoadListener.onConfigLoaded();
            }
        }
        if (counterPriority > 2) {
            failedLoadOnlineConfig = true;
            if (adsLoadListener != null) adsLoadListener.onConfigLoaded();
        }

    }

    /**
     * Name of the second preference file: the package name plus "-adspref".
     */
    private String getPreferenceName() {
        return this.mainActivity.getPackageName() + "-adspref";
    }

    /**
     * Stores the value exactly as given; commit writes it synchronously.
     */
    public void saveCounterAds(Context context, int counter) {
        SharedPreferences sharedPref = context.getSharedPreferences(this.getPreferenceName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(MY_PREF_KEY_COUNTER_INTERSTITIAL, counter);
        editor.commit();
    }

    /**
     * Returns 0 when no counter has been saved.
     */
    public int getCounterAds(Context context) {
        SharedPreferences counterAds = context.getSharedPreferences(this.getPreferenceName(), Context.MODE_PRIVATE);
        return counterAds.getInt(MY_PREF_KEY_COUNTER_INTERSTITIAL, 0);
    }

    /**
     * Stores the current time as epoch milliseconds.
     */
    public void saveLastTimeDisplayAds(Context context) {
        Date date = Calendar.getInstance().getTime();
        SharedPreferences sharedPref = context.getSharedPreferences(this.getPreferenceName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(MY_PREF_KEY_LATESTTIME, date.getTime());
        editor.commit();
    }

    /**
     * Returns 0 when no time has been saved.
     */
    public long getLastTimeDisplayAds(Context context) {
        SharedPreferences lastTime = context.getSharedPreferences(this.getPreferenceName(), Context.MODE_PRIVATE);
        return lastTime.getLong(MY_PREF_KEY_LATESTTIME, 0);
    }


    /**
     * With save true, as checkAvailableAds calls it, StartApp is initialized, the config is saved
     * and the session flag is set. With save false, initialization only happens while that flag is
     * unset.
     */
    public void runStartApp(boolean save) {
        if (save) {
            startStartAppSDK();
            // Runs after startStartAppSDK because that call sets the activatedAds value which the
            // snapshot records.
            saveAdsObj();
            saveSessionStartAppStatus(true);
        } else {
            // Skips initialization when an earlier save=true call set the flag and resetSession
            // has not cleared it.
            if (!isStartAppStarted(mainActivity.getBaseContext())) {
                startStartAppSDK();
            }
        }
    }

    /**
     * Initializes StartApp with the config's app id and turns off its splash ad; the guard makes
     * repeat calls do nothing.
     */
    private void startStartAppSDK() {
        if (!startAppInit) {
            StartAppSDK.init(mainActivity, AdsStartAppAppId, false);
            StartAppAd.disableSplash();
            activatedAds = ADS_STARTAPP;
            startAppInit = true;
        }
    }

    /**
     * Initializes StartApp with a caller-supplied id but leaves activatedAds and the splash
     * setting unchanged; it shares the startAppInit guard, so whichever call runs first decides
     * the id.
     */
    public void updateStartAppSDKForAlternate(String id) {
        if (!startAppInit) {
            StartAppSDK.init(mainActivity, id, false);
            startAppInit = true;
        }
    }

    /**
     * Loads a smart banner that is never attached to a layout, only to learn whether Admob serves.
     * A load marks Admob active, saves the config and calls the listener; a failure moves on to
     * the next priority.
     */
    private void checkAdmobRequest() {

        Log.d("YVW","Check Admob Request");
        MobileAds.initialize(mainActivity, AdsAppId);
        AdView mAdView = new AdView(mainActivity);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(AdsAdmobBanner);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("YVW","AdmobView failed to load");
                // Incrementing before re-entering makes checkAvailableAds take the next priority
                // instead of retrying this one.
                counterPriority++;
                checkAvailableAds();
            }

            @Override
            public void onAdLoaded() {
                Log.d("YVW","Admob Request Loaded");
                activatedAds = ADS_ADMOB;
                saveAdsObj();
                if (adsLoadListener != null) adsLoadListener.onConfigLoaded();
            }
        });
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Adds an Admob banner that fills linearAds. Without a listener, the container is hidden on
     * failure and shown on load; a supplied listener replaces that behavior, leaving visibility to
     * the caller.
     */
    public void createAdmobBanner(final LinearLayout linearAds, String adId, AdSize adSize, AdListener adListener) {

        MobileAds.initialize(mainActivity, AdsAppId);
        AdView mAdView = new AdView(mainActivity);
        mAdView.setAdSize(adSize);
        mAdView.setAdUnitId(adId);
        if (adListener == null) {
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    linearAds.setVisibility(View.GONE);
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    linearAds.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            });
        } else {
            mAdView.setAdListener(adListener);
        }
        // Loading is started before the view is added; the outcome arrives only through the
        // listener.
        mAdView.loadAd(new AdRequest.Builder().build());
        linearAds.addView(
            mAdView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        );
    }

    /**
     * Centers a wrap-content StartApp banner in linearAds; the listener is optional.
     */
    public void createStartAppBanner(LinearLayout linearAds, BannerListener listener) {
        Banner startAppBanner = new Banner(mainActivity);
        if (listener != null) {
            startAppBanner.setBannerListener(listener);
        }
        LinearLayout.LayoutParams bannerParameters = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearAds.setGravity(Gravity.CENTER);
        linearAds.addView(startAppBanner, bannerParameters);
    }

    /**
     * RelativeLayout variant: the banner is pinned to the bottom, centered horizontally, and has
     * no listener.
     */
    public void createStartAppBanner(RelativeLayout relativeAds) {
        Banner startAppBanner = new Banner(mainActivity);
        RelativeLayout.LayoutParams bannerParameters =
                new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeAds.addView(startAppBanner, bannerParameters);
    }

    public String getActivatedAds() {
        return activatedAds;
    }

    public void setAdsLoadListener(AdsLoadListener ads) {
        this.adsLoadListener = ads;
    }

    /**
     * When the network is up, the listener fires later from AdsOnlineTask or from the Admob probe.
     * Without a network the config is marked failed and the listener fires at once.
     */
    public void prepareAdsConfig() {
        Log.d("YVW","Prepare Ads Config");
        if (JsonUtils.isNetworkAvailable(mainActivity)) {
            Log.d("YVW","Run AdsOnline Task");
            new AdsOnlineTask().execute( ADS_CONFIGMODE_ONLINE_URL );
        } else {
            failedLoadOnlineConfig = true;
            adsLoadListener.onConfigLoaded();
        }
    }

    /**
     * Downloads the config body off the main thread, then parses it in onPostExecute on the main
     * thread, fills the fields and hands over to checkAvailableAds.
     */
    private class AdsOnlineTask extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The body returned here may be null or empty; onPostExecute handles both cases.
            return JsonUtils.getJSONString(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("YVW","AdsOnline Task PostExecute");
            // A null or empty body counts as a connection error. Malformed JSON or a missing
            // required key is printed and counts as a failed config, and the listener is called.
            if ( result != null && result.length() != 0 ) {
                try {
                    JSONObject object = new JSONObject(result);
                    // getJSONObject throws JSONException when the key is missing or is not an
                    // object, which sends control to the catch block.
                    JSONObject jsonObject = object.getJSONObject(JSONARRAY_ADSNAME);
                    if (jsonObject != null) {
                        // These six keys are required: getString throws for any missing one, so
                        // checkAvailableAds is not reached on a partial config.
                        AdsAppId = jsonObject.getString("ADS_APP_ID");
                        AdsAdmobBanner = jsonObject.getString("ADS_ADMOB_BANNER");
                        AdsAdmobInterstitals = jsonObject.getString("ADS_ADMOB_INTERSTITIALS");
                        AdsStartAppAppId = jsonObject.getString("ADS_STARTAPP_APPID");
                        AdsPriorityNo1 = jsonObject.getString("ADS_PRIORITY_NO_1");
                        AdsPriorityNo2 = jsonObject.getString("ADS_PRIORITY_NO_2");
                        // The remaining four keys are optional and keep their earlier values when
                        // absent.
                        if (jsonObject.has("CHECK_UPDATE")) {
                            checkUpdate = jsonObject.getBoolean("CHECK_UPDATE");
                        }
                        if (jsonObject.has("VERSION_NAME")) {
                            versionName = jsonObject.getString("VERSION_NAME");
                        }
                        if (jsonObject.has("UPDATE_DIALOG_TYPE")) {
                            updateDialogType = jsonObject.getInt("UPDATE_DIALOG_TYPE");
                        }
                        if (jsonObject.has("APP_PACKAGE_NAME")) {
                            appPackageName = jsonObject.getString("APP_PACKAGE_NAME");
                        }
                        checkAvailableAds();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    failedLoadOnlineConfig = true;
                    adsLoadListener.onConfigLoaded();
                }
            } else {
                showToast("Error Load Ads: Server Connection Error");
                failedLoadOnlineConfig = true;
                adsLoadListener.onConfigLoaded();
            }
        }

    }

    public void showToast(String message) {
        Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show();
    }


    /**
     * Builds a fresh AdsObj from every config field plus activatedAds and stores its JSON under
     * MY_PREF_KEY_ADSOBJ; commit writes it synchronously.
     */
    private void saveAdsObj() {
        adsObj = new AdsObj();
        adsObj.setADS_PRIORITY_NO_1(AdsPriorityNo1);
        adsObj.setADS_PRIORITY_NO_2(AdsPriorityNo2);
        adsObj.setADS_APP_ID(AdsAppId);
        adsObj.setADS_ADMOB_BANNER(AdsAdmobBanner);
        adsObj.setADS_ADMOB_INTERSTITIALS(AdsAdmobInterstitals);
        adsObj.setADS_STARTAPP_APPID(AdsStartAppAppId);
        adsObj.setCurrentActivatedAds(activatedAds);
        adsObj.setCHECK_UPDATE(checkUpdate);
        adsObj.setUPDATE_DIALOG_TYPE(updateDialogType);
        adsObj.setVERSION_NAME(versionName);
        adsObj.setAPP_PACKAGE_NAME(appPackageName);

        Gson gson = new Gson();
        String json = gson.toJson(adsObj);

        SharedPreferences.Editor editorAdsObj = adsSession.edit();
        editorAdsObj.putString(MY_PREF_KEY_ADSOBJ, json);
        editorAdsObj.commit();
    }

    /**
     * Returns the stored snapshot, or null when none was saved or after resetSession.
     */
    public AdsObj getSessionAdsObj() {
        String adsObjJson = adsSession.getString(MY_PREF_KEY_ADSOBJ, null);
        if (adsObjJson != null) {
            Gson gson = new Gson();
            return gson.fromJson(adsObjJson, AdsObj.class);
        }
        return null;
    }

    /**
     * Clears the StartApp flag and removes the stored config, since putting null removes the key;
     * the counter and last-time file is not touched.
     */
    public void resetSession() {
        Log.d("YVW","Reset Session");
        SharedPreferences.Editor editorSession = adsSession.edit();
        editorSession.putBoolean(MY_PREF_KEY_STARTAPP_STARTED, false);
        editorSession.putString(MY_PREF_KEY_ADSOBJ, null);
        editorSession.commit();
    }

    private void saveSessionStartAppStatus(boolean status) {
        SharedPreferences.Editor editorStatus = adsSession.edit();
        editorStatus.putBoolean(MY_PREF_KEY_STARTAPP_STARTED, status);
        editorStatus.commit();
    }

    /**
     * Reads the flag from adsSession; false when it was never saved.
     */
    private boolean isStartAppStarted(Context context) {
        return adsSession.getBoolean(MY_PREF_KEY_STARTAPP_STARTED, false);
    }

    public boolean isCheckUpdate() {
        return checkUpdate;
    }

    public int getUpdateDialogType() {
        return updateDialogType;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public boolean isDisplayAds() {

        return true;
    }

}
