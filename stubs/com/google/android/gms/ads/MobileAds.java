// Stand-in for the Google Mobile Ads SDK: there is no ad network on this host.
package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in: there is no ad service to set up. */
public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
