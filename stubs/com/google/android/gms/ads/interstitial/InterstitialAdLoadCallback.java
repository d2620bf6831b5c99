// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback: told whether an interstitial ad loaded.
// The bodies are empty; the app overrides them.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
