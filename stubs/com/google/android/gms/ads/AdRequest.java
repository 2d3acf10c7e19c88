// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, served only by Google's own
// Maven repository, not reachable here): an ad request with nothing in it.
package com.google.android.gms.ads;

public class AdRequest {

    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
