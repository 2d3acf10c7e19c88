// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, served only by Google's own
// Maven repository, not reachable here): the result of MobileAds.initialize (no details here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
