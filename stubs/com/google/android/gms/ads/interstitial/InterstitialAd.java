// Stand-in for Google Mobile Ads' InterstitialAd. There is no ad network here, so load never gives an
// ad: it reports a no-fill LoadAdError (code 3) to the callback, posted to the main Looper with
// new Handler(Looper.getMainLooper()) (under Robolectric it runs when the test idles the main looper).
// A test that wants an ad on screen subclasses this and hands its ad to the app's callback itself.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill.")));
    }

    public abstract void show(Activity activity);

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
