/*
 * Drives SplashActivity under Robolectric from a launcher intent and checks where it sends the
 * user and whether it tries an interstitial. The helpers build that intent, read the activity the
 * shadow recorded as started, search the captured log for the interstitial error marker, and
 * advance the paused main looper so the splash's delayed tasks run without real waiting. Each test
 * writes the first-launch flag through AppPrefs, and the second also writes a subscription
 * preference, before the launch whose path that write is meant to pick.
 */
package com.solravia.data.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Looper;
import android.widget.TextView;

import com.allevia.mtabarak.R;
import com.allevia.quran.TabsLight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call after the same start
     * yields null; the "opens only once" check depends on this.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * True when any message logged under the FirebaseAnalytics tag contains the interstitial error
     * marker; the tests read that as proof that a load was tried.
     */
    private static boolean adLoadFailed() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(item -> item.msg.contains("Admob_Interstitial_Error"));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A later start shows the version, tries an ad and opens TabsLight once the retries end. */
    @Test
    public void laterStartShowsVersionAndOpensTabsAfterAdRetries() {
        // With the first-launch flag cleared the splash takes the later-start path instead of
        // opening WelcomeActivity.
        new AppPrefs(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        SplashActivity splash = controller.get();

        assertEquals(" V1.0", ((TextView) splash.findViewById(R.id.help_version_title)).getText().toString());
        assertTrue("an interstitial load was tried", adLoadFailed());
        // Back from the background meanwhile: the retries go on, none start again.
        idle(2000);
        controller.pause().stop().restart().start().resume();
        // Trace: 2000 + 2900 = 4900 ms with nothing started, then TabsLight by 5100 ms, so the
        // navigation lands between 4.9 s and 5.1 s after setup whatever the restart did.
        idle(2900);
        assertNull(started(splash));
        idle(200);
        assertEquals(TabsLight.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
        // Ten more seconds with no second start show the restart queued no extra navigation.
        idle(10000);
        assertNull("TabsLight opens only once", started(splash));

        // Left with back while the retries run, the splash opens nothing afterwards.
        controller = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        // Back is pressed at 1.5 s, well before the roughly five-second navigation seen above.
        idle(1500);
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        idle(10000);
        // controller.get() still returns the destroyed instance, whose shadow keeps recording
        // starts.
        assertNull(started(controller.get()));
    }

    @Test
    public void firstStartOpensTutorialAndSubscriberSkipsAds() {
        // Android destroys an activity that finishes in onCreate without resuming it; setup() would resume it.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class, launcher()).create().get();
        assertEquals(WelcomeActivity.class.getName(), started(first));
        assertTrue(first.isFinishing());
        assertFalse(adLoadFailed());

        // Later start with a stored subscription: no ad load, TabsLight after one delay.
        Context app = RuntimeEnvironment.getApplication();
        new AppPrefs(app).setFirstTimeLaunch(false);
        // The true removeads_1_year entry in MyPref stands for a stored subscription.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("removeads_1_year", true).commit();
        SplashActivity splash = launch();
        assertEquals(" V1.0", ((TextView) splash.findViewById(R.id.help_version_title)).getText().toString());
        assertNull(splash.adUnitId);
        // One second is enough here, against about five seconds on the ad path above.
        idle(1000);
        assertEquals(TabsLight.class.getName(), started(splash));
        assertFalse("no interstitial load was tried", adLoadFailed());
    }
}
