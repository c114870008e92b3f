// Stand-in for the Google Mobile Ads SDK: there is no ad network on this host.
package com.google.android.gms.ads;

/** Stand-in: a request for one ad, with nothing to set. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
