// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, served only by Google's own
// Maven repository, not reachable here): banner sizes, which nothing here measures.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
