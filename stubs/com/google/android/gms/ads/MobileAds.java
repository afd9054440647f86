/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds (stubs/): the real SDK loads its ads from
 * Google's servers, which no run here may reach, so there is nothing to initialise.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        Log.i("Ads", "Ad stand-in initialised for " + applicationCode);
    }
}
