// Stand-in for the Google Mobile Ads SDK: there is no ad network on this host.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in banner, usable in layouts. A request is taken and stays loading: no ad network answers
 * it here, so the banner stays empty.
 */
public class AdView extends View {

    private boolean loading;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
    }

    public boolean isLoading() {
        return loading;
    }
}
