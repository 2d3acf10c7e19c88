// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, served only by Google's own
// Maven repository, not reachable here): a banner view that never loads an ad, so it keeps none of its settings.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Nothing is loaded and the listener is never called. */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener adListener) {
    }
}
