package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad service's MobileAds, which is not served at a version that fits the support
 * library. It shows no ads; it only logs the call under the tag "MobileAds".
 */
public class MobileAds {

    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "initialize " + appId);
    }
}
