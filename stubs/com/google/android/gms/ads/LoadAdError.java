// Stand-in for Google Mobile Ads' LoadAdError: the reason an ad did not load.
package com.google.android.gms.ads;

public class LoadAdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public int getCode() {
        return ERROR_CODE_NO_FILL;
    }

    public String getMessage() {
        return "No ad fill (ads stand-in)";
    }
}
