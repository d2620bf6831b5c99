/*
 * Shows the splash layout, optionally loads a full-screen interstitial ad, and then moves on to
 * the main tabs screen, or to the welcome flow on first launch. onCreate picks the route,
 * showSplash reads the ad unit from a bundled asset and starts loading, and onResume starts the
 * redirection once, guarded by the redirecting flag. The ad is shown from a chain of delayed
 * retries on the handler field. Dismissing the ad or running out of retries starts TabsLight, and
 * any retries still queued are cleared before leaving. Users holding either ad-removal preference
 * skip the ad entirely because adUnitId stays null.
 */
package com.solravia.data.google;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.allevia.mtabarak.R;
import com.allevia.quran.TabsLight;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.AdRequestFactory;
import unnamed.ConfigDecoder;
import unnamed.AppPrefs;

public class SplashActivity extends BaseActivity {

    /**
     * Created anew by each showInterstitialWithRetry call; launchTabsDelayed and onDestroy clear
     * whatever is still queued on it so no retry fires after navigation.
     */
    public Handler handler;
    /**
     * Null until showSplash fills it; onResume takes null or empty to mean no ad should be shown.
     */
    public String adUnitId;         // Interstitial ID
    public TextView versionText;

    public InterstitialAd interstitialAd;

    public AppPrefs prefs;
    public boolean adShown = false;  // Flag to track if interstitial has been shown
    /**
     * Guards onResume so resumes after the ad closes do not start a second redirection; only a
     * failed show clears it, letting the next resume try again.
     */
    public boolean redirecting = false;  // Set when the redirection starts; a failed ad show clears it
    /**
     * Used both as the gap between ad checks and as the pause before opening TabsLight.
     */
    public final int delayMillis = 1000;  // 1-second delay between retries and between redirection

    // =================================================================================
    // 🔹 Navigation Logic
    // =================================================================================

    public final void launchTabsDelayed() {
        // Uses a fresh handler on the calling thread's looper rather than the field, so clearing
        // the field's queue inside the runnable cannot cancel this navigation itself.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Removes any ad retries still queued so they cannot show an ad or start TabsLight
                // a second time after this navigation.
                if (SplashActivity.this.handler != null) {
                    SplashActivity.this.handler.removeCallbacksAndMessages(null);
                }
                startActivity(new Intent(SplashActivity.this, TabsLight.class));
                // Finishing removes the splash from the back stack so Back from the tabs does not
                // return here.
                finish();
            }
        }, delayMillis);
    }


    /**
     * Polls for the loaded ad five times, one delayMillis apart, at 1, 2, 3, 4 and 5 seconds after
     * the call. The first check that finds an ad shows it and ends the chain, leaving navigation
     * to the dismiss callback; if the fifth check still finds none, TabsLight opens directly.
     */
    public final void showInterstitialWithRetry() {

        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Marks the attempt as started even when no ad is ready yet.
                adShown = true;

                if (interstitialAd != null) {
                    interstitialAd.show(SplashActivity.this);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (interstitialAd != null) {
                                interstitialAd.show(SplashActivity.this);
                            } else {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (interstitialAd != null) {
                                            interstitialAd.show(SplashActivity.this);
                                        } else {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (interstitialAd != null) {
                                                        interstitialAd.show(SplashActivity.this);
                                                    } else {
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (interstitialAd != null) {
                                                                    interstitialAd.show(SplashActivity.this);
                                                                } else {
                                                                    // Last check at 5 seconds: give up on the ad and go
                                                                    // straight to the main screen without the extra
                                                                    // delay of launchTabsDelayed.
                                                                    startActivity(new Intent(SplashActivity.this, TabsLight.class));
                                                                    finish();
                                                                }
                                                            }
                                                        }, delayMillis);
                                                    }
                                                }
                                            }, delayMillis);
                                        }
                                    }
                                }, delayMillis);
                            }
                        }
                    }, delayMillis);
                }
            }
        }, delayMillis);
    }

    // =================================================================================
    // 🔹 Ads & Preferences Logic
    // =================================================================================

    public final SharedPreferences getPrefs() {
        // Every preference read here comes from this one private file, so the ad-removal flags
        // must be stored under the same file name.
        return getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
    }

    public boolean getBooleanPref(String key) {
        // Missing keys read as false, so ads stay enabled unless a purchase flag was stored.
        return getPrefs().getBoolean(key, false);
    }

    public final void loadInterstitial() {
        AdRequest adRequest = AdRequestFactory.createAdRequest(this);

        // The load is asynchronous; the result lands in the interstitialAd field, which the retry
        // chain polls instead of being notified.
        InterstitialAd.load(this, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        SplashActivity.this.interstitialAd = interstitialAd;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Navigation after the ad closes still waits delayMillis, then
                                // clears any remaining retries.
                                launchTabsDelayed();
                            }

                            // A show failure leaves the splash open; no navigation happens from
                            // this path, and the next resume starts the redirection again.
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Do not proceed immediately to main
                                redirecting = false;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Dropping the reference once the ad is on screen means a later
                                // retry check cannot show the same ad again.
                                SplashActivity.this.interstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Report the load failure to analytics
                        try {
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(SplashActivity.this);
                            Bundle bundle = new Bundle();
                            bundle.putInt(
                                    FirebaseAnalytics.Param.ITEM_ID,
                                    loadAdError.getCode());
                            bundle.putString(
                                    FirebaseAnalytics.Param.MEDIUM,
                                    "Interstitial " + loadAdError.getMessage());
                            // Logs the error code as the item id and the message in the medium
                            // parameter; any exception from analytics is swallowed so the failure
                            // path still clears the ad.
                            firebaseAnalytics.logEvent(
                                    "Admob_Interstitial_Error",
                                    bundle);
                        } catch (Exception e) {

                        }
                        // Leaving the field null lets the retry chain run out and open TabsLight
                        // after its fifth check.
                        interstitialAd = null;
                    }
                });
    }

    // =================================================================================
    // 🔹 UI Setup
    // =================================================================================

    public final void openWelcome() {
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }


    public final void showSplash() {
        setContentView(R.layout.activity_splash);

        // 🔹 Ad Initialization with Fallback Logic
        if (!getBooleanPref("removeads_1_month") && !getBooleanPref("removeads_1_year")) {
            // Ads are loaded only when neither the monthly nor the yearly ad-removal flag is set;
            // otherwise adUnitId stays null and onResume skips the ad.
            loadConfig();
            // A config without an ad unit leaves the field null, and then the fallback is used.
            if (adUnitId == null || adUnitId.isEmpty()) {
                adUnitId = "ca-app-pub-0000000000000000/0000000000"; // Fallback ID
            }
            // loadInterstitial needs adUnitId set first, which is why the config is read and the
            // fallback applied before it.
            loadInterstitial();
        }

        // Set version name
        try {
            versionText = findViewById(R.id.help_version_title);
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            // A missing view or package info is ignored, leaving the version label unset.
            versionText.setText(" V" + versionName);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the asset line by line into memory, then scans it for lines of the form key,value
     * whose key is int1 and decodes that value into adUnitId; a later int1 line overwrites an
     * earlier one.
     */
    public final void loadConfig() {
        ArrayList<String> strings = new ArrayList<>();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("data/ac.dat")));
            String line = reader.readLine();
            while (line != null) {
                strings.add(line);
                line = reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
            // Handle error silently
        }

        String[] parts;
        // Drops the first 14 characters of the package name; the remainder must appear in the
        // asset's first line.
        final String pcn = getPackageName().substring(14);
        // An IOException before any line is read leaves the list empty, and then get(0) throws
        // IndexOutOfBoundsException; a first line without the suffix throws a RuntimeException
        // naming both strings.
        if (!strings.get(0).contains(pcn))
            throw new RuntimeException("package is: " + pcn + " , Found in file " + strings.get(0));

        for (String v : strings) {
            // Lines whose first field is anything other than int1 are ignored.
            parts = v.split(",");
            switch (parts[0]) {
                case "int1":
                    adUnitId = ConfigDecoder.decode(parts[1]);
                    break;
            }
        }
    }


    // =================================================================================
    // 🔹 Lifecycle
    // =================================================================================

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Portrait is locked only below Android 8.0, and before super.onCreate; failures here
            // are ignored.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ignored) {
        }

        super.onCreate(savedInstanceState);
        prefs = new AppPrefs(this);

        // First launch routes to the onboarding screen instead of the splash; WelcomeActivity
        // clears the flag when it finishes.
        if (prefs.isFirstTimeLaunch()) {
            openWelcome();
        } else {
            // A launcher start while this activity is not the root of its task
            // would create a duplicate splash screen, so close it right away.
            if (!isTaskRoot()) {
                // Check if this is actually a MAIN launch attempt
                final String intentAction = getIntent().getAction();
                // Only a launcher-style start, the MAIN action with the LAUNCHER category, is
                // closed here; any other intent still shows the splash.
                if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) &&
                        intentAction != null &&
                        intentAction.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }

            showSplash();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the ad and cancels queued retries so no callback starts an activity after
        // destruction; handler is null when no retry chain was ever started, and the resulting
        // exception is caught.
        interstitialAd = null;
        try {
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            // Handle error silently
        }
        handler = null;
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // 🔹 Main redirection after resuming, unless one has already started
        if (!redirecting) {
            // Set before starting so later resumes do not stack a second redirection.
            redirecting = true;
            // Null means a purchase flag disabled ads or showSplash never ran; then TabsLight
            // opens after delayMillis.
            if (adUnitId != null && !adUnitId.isEmpty()) {
                showInterstitialWithRetry();
            } else {
                launchTabsDelayed();
            }
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
