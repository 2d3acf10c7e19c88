// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, served only by Google's own
// Maven repository, not reachable here): ad events, all ignored by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
