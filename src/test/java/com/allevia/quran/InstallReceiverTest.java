/*
 * Sends the install-referrer broadcast through Robolectric and checks the class of the first
 * activity started from the application.
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solravia.data.google.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The install-referrer broadcast opens the app's launch screen.
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    @Test
    public void installReferrerOpensLaunchActivity() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        // Broadcast delivery runs on the main looper, so it is drained before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
    }
}
