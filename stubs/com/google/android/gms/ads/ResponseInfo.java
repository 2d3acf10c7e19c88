// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, served only by Google's own
// Maven repository, not reachable here): details of an ad answer (none here).
package com.google.android.gms.ads;

public class ResponseInfo {
}
