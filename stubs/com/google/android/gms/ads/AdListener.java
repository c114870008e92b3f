// Stand-in for the Google Mobile Ads SDK: there is no ad network on this host.
package com.google.android.gms.ads;

/** Stand-in: told when an ad has loaded. */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
