// Stand-in for Google Mobile Ads' LoadAdError: the error an ad load ends with (3 is no fill).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
