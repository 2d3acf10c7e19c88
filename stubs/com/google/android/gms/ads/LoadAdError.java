// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, served only by Google's own
// Maven repository, not reachable here): why an ad failed to load.
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;
    private final String domain;
    private final ResponseInfo responseInfo;
    private final Throwable cause;

    public LoadAdError(int code, String message, String domain, ResponseInfo responseInfo, Throwable cause) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.responseInfo = responseInfo;
        this.cause = cause;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
