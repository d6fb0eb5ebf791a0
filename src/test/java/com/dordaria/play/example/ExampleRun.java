package com.dordaria.play.example;

import android.os.Looper;
import android.view.View;

import com.dordaria.play.configserver.ConfigServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs ExampleActivity under Robolectric against the config file named by -Dads.config, served by
 * the config server stand-in, and prints what the library chose. Plain mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // The path is relative to the working directory.
        String file = System.getProperty("ads.config", "stubs/mysystem.json");
        // Served before the activity is built, since onCreate already starts the config request.
        ConfigServer.serve(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Ends on either outcome: the failure flag, or a banner added to layout. A load that
        // succeeds without adding a view waits the full five seconds.
        await(() -> activity.adsAssistants.isFailedLoadOnlineConfig() || activity.layout.getChildCount() > 0);

        System.out.println("isFailedLoadOnlineConfig: " + activity.adsAssistants.isFailedLoadOnlineConfig());
        System.out.println("getActivatedAds: " + activity.adsAssistants.getActivatedAds());
        System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < activity.layout.getChildCount(); i++) {
            System.out.println("layout view: " + activity.layout.getChildAt(i).getClass().getName());
        }
        System.out.println("layout visibility: " + (activity.layout.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE"));
        // Prints null when no session was stored.
        System.out.println("getSessionAdsObj: " + new Gson().toJson(activity.adsAssistants.getSessionAdsObj()));
    }

    /**
     * Runs the main Looper until done holds, for five seconds at most, while the config task works
     * on its own thread; the ad stand-ins' results are posted to the same Looper.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of a 10 ms sleep give the five seconds, plus the time spent idling.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs whatever was posted after done held. A timeout throws nothing, so the
        // callers' assertions must catch it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
