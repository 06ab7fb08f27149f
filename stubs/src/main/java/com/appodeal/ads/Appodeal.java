// Stand-in for the Appodeal ads SDK: a plain replacement written for this project that shows no ad; only the
// members the app calls. No ad ever loads, so the interstitial callbacks are never called.
package com.appodeal.ads;

import android.app.Activity;

public final class Appodeal {

    public static final int INTERSTITIAL = 3;

    private Appodeal() {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }
}
