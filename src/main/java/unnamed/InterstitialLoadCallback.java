package unnamed;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Hands a loaded interstitial to the memorization screen, or loads again while retries last.
 */
public class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final MemorizationPlayerFragment fragment;
    public final Context context;

    public InterstitialLoadCallback(MemorizationPlayerFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        fragment.interstitialAd = interstitialAd;
        fragment.adButtonEnabled = true;
        // The show-ads button only appears while no memorization session runs.
        if (!fragment.isSessionActive) {
            fragment.showAdsButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        fragment.interstitialAd = null;
        if (fragment.retryCount > 0) {
            fragment.retryCount--;
            fragment.loadInterstitialAd(context);
        }
    }
}
