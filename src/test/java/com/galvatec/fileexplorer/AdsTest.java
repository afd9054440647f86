/*
 * Launches the main screen many times and counts from the log how often an interstitial was shown,
 * first with ads on and then with the no_ads preference set.
 */
package com.galvatec.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;
import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Interstitial ads on launch. */
public class AdsTest extends AppTestBase {

    private int adsShownOver(int launches) {
        ShadowLog.clear();
        for (int i = 0; i < launches; i++) {
            launch();
        }
        // Counts only Ads-tagged entries that start with Interstitial shown, since the log was
        // cleared just before these launches.
        return (int) ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.startsWith("Interstitial shown")).count();
    }

    @Test
    public void aboutThreeLaunchesInTenShowAnInterstitialUnlessAdsAreRemoved() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.galvatec.fileexplorer.androidx-startup");
        int shown = adsShownOver(40);
        // The wide band of 2 to 25 out of 40 leaves room for chance around the expected three in
        // ten, which is about 12.
        assertTrue("shown " + shown, shown >= 2 && shown <= 25);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("no_ads", true).commit();
        assertEquals(0, adsShownOver(20));
    }
}
