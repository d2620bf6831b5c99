// Stand-in for Google Mobile Ads' FullScreenContentCallback: told when a full-screen ad shows,
// fails to show or is dismissed. The bodies are empty; the app overrides the ones it needs.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
