/*
 * Runs the memorization playback service c_memorization under Robolectric, with shadow media
 * players whose tracks each last one second. A local broadcast receiver registered in setUp logs
 * the service's status codes and the asset index of each track start. start launches the service
 * with a range and two repeat counts, send delivers later actions to the same instance, and idle
 * advances the main looper's clock so that track completions happen. The tests check repeats
 * across a sura boundary, next and previous at the range's ends, resuming after a pause, and a
 * notification that outlives unbinding until the service is destroyed.
 */
package com.solravia.data.google;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevia.quran.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemorizationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The asset index of each ayah started (code 2), and every status code, in order. */
    private final List<Integer> played = new ArrayList<>();
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Set by start; send reuses it so later actions reach the same service instance.
     */
    private ServiceController<c_memorization> controller;

    @Before
    public void setUp() {
        // Each track lasts 1000 ms and takes 10 ms to prepare, so the clock time advanced decides
        // how many tracks play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 10));
        App.markPaused(); // no progress broadcasts: only the starts of tracks send code 2
        // The receiver is registered before the service starts, so the first track's start is not
        // missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int code = intent.getIntExtra("service_type_memorization", -1);
                codes.add(code);
                if (code == 2) played.add(intent.getIntExtra("current_index", -1));
            }
        }, new IntentFilter("from_memorization_service_to_activity"));
    }

    /**
     * Starts the service with a PLAY_NEW_MEDIA intent carrying the range and both repeat counts,
     * as start id 1.
     */
    private c_memorization start(int startSura, int startAya, int endSura, int endAya, int repeatAya, int repeatGroup) {
        Intent intent = new Intent(app, c_memorization.class).setAction("PLAY_NEW_MEDIA")
                .putExtra("start_sura", startSura).putExtra("start_aya", startAya)
                .putExtra("end_sura", endSura).putExtra("end_aya", endAya)
                .putExtra("repeat_aya", repeatAya).putExtra("repeat_group", repeatGroup);
        controller = Robolectric.buildService(c_memorization.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    private void send(String action) {
        // withIntent swaps in the new action, and start id 2 marks it as a later start; the 100 ms
        // idle lets it take effect.
        controller.withIntent(new Intent(app, c_memorization.class).setAction(action)).startCommand(0, 2);
        idle(100);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock ahead by ms and runs every task that falls due, track
        // completions included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void rangeAcrossSurasRepeatsEachAyahAndTheRangeThenCompletes() {
        // 67:29 .. 68:2 is 067029, 067030, 068001, 068002: asset indexes 28 to 31
        c_memorization s = start(67, 29, 68, 2, 2, 2);
        assertEquals(28, s.firstIndex);
        assertEquals(31, s.lastIndex);
        // repeat_aya 2 plays each ayah twice and repeat_group 2 plays the whole run twice: 4 ayahs
        // × 2 × 2 = 16 starts of one second each, well inside 30 s.
        idle(30_000);
        assertEquals(Arrays.asList(28, 28, 29, 29, 30, 30, 31, 31, 28, 28, 29, 29, 30, 30, 31, 31), played);
        // Code 8 must come last and only once, after the final play.
        assertEquals(8, (int) codes.get(codes.size() - 1));
        assertEquals(1, codes.stream().filter(c -> c == 8).count());
    }

    @Test
    public void nextAndPreviousStayInsideTheRange() {
        c_memorization s = start(70, 1, 70, 3, 1, 1); // asset indexes 134 to 136
        // Let the first track start before navigating.
        idle(100);
        send("com.allevia.quran.ACTION_PREVIOUS");
        // PREVIOUS at the first ayah of the range starts nothing, so played still holds only 134.
        assertEquals(Arrays.asList(134), played);
        send("com.allevia.quran.ACTION_NEXT");
        send("com.allevia.quran.ACTION_NEXT");
        send("com.allevia.quran.ACTION_NEXT");
        // The third NEXT, at 136, the range's last index, starts nothing.
        assertEquals(Arrays.asList(134, 135, 136), played);
        // audioFiles is indexed by asset index, so currentIndex names the file now loaded.
        assertEquals("070003.ogg", s.audioFiles[s.currentIndex]);
        send("com.allevia.quran.ACTION_PREVIOUS");
        assertEquals(Arrays.asList(134, 135, 136, 135), played);
        assertEquals(true, s.mediaPlayer.isPlaying());
    }

    /** A pause keeps the place: the notification's play resumes it, and next starts the next ayah at its beginning. */
    @Test
    public void playAfterPauseResumesAndNextAfterPauseStartsTheNextAyah() {
        App.markResumed(); // the screen shows: progress updates read the track's length
        c_memorization s = start(70, 1, 70, 3, 2, 1); // asset indexes 134 to 136
        // 600 ms into a 1000 ms track, so the pause lands mid-ayah during its first play.
        idle(600);
        send("com.allevia.quran.ACTION_PAUSE");
        int paused = s.mediaPlayer.getCurrentPosition();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The second action on the service's notification carries the play intent; it is sent back
        // as start id 3.
        Intent play = shadowOf(shadowOf(nm).getNotification(c_memorization.NOTIFICATION_ID).actions[1].actionIntent).getSavedIntent();
        assertEquals("com.allevia.quran.ACTION_PLAY", play.getAction());
        controller.withIntent(play).startCommand(0, 3);
        idle(100);
        assertTrue(s.mediaPlayer.isPlaying());
        assertEquals(134, s.currentIndex);
        assertEquals(1, s.repeatRemaining); // still the first of the two plays
        // Playback resumes from the paused position: the 100 ms idle adds about 100 ms, within 20.
        assertEquals(paused + 100, s.mediaPlayer.getCurrentPosition(), 20);

        send("com.allevia.quran.ACTION_PAUSE");
        send("com.allevia.quran.ACTION_NEXT");
        assertEquals(135, s.currentIndex);
        // NEXT after a pause starts the next ayah near zero, not at the paused position.
        assertTrue(s.mediaPlayer.getCurrentPosition() < 100);
    }

    /** The screen unbinds while playback goes on: the notification stays until the service ends. */
    @Test
    public void unbindingKeepsTheNotificationOfAPlayingService() {
        c_memorization s = start(70, 1, 70, 3, 1, 1);
        // Binding then unbinding mimics the screen; since the service was also started, unbinding
        // must not stop it.
        controller.bind();
        idle(100);
        controller.unbind();
        assertTrue(s.mediaPlayer.isPlaying());
        assertFalse(shadowOf(s).isForegroundStopped());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(c_memorization.NOTIFICATION_ID));
        // Only destroying the service ends the foreground state and removes the notification.
        controller.destroy();
        assertTrue(shadowOf(s).isForegroundStopped());
        assertNull(shadowOf(nm).getNotification(c_memorization.NOTIFICATION_ID));
    }
}
