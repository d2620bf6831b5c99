/*
 * Exercises c_recitation by calling onStartCommand directly with the action intents its screen
 * sends, then draining the main looper, while a local broadcast receiver records every
 * service_type integer the service reports. setUp marks the app paused, gives every simulated
 * player source a 1000 ms duration, and maps descriptor data sources to their start offset, which
 * lets assertPlays identify the playing asset by offset alone. The seconds helper supplies the
 * expected per-ayah timing used to check totals, saved-index resumes and seeks. Stored loop and
 * Shuffle preferences change how next, previous and completion behave at the ends of the shipped
 * range.
 */
package com.solravia.data.google;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevia.quran.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the recitation service, fed the intents its player screen sends. */
@RunWith(RobolectricTestRunner.class)
public class c_recitationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> states = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores -1 when the broadcast carries no service_type extra.
            states.add(intent.getIntExtra("service_type", -1));
        }
    };

    @Before
    public void setUp() {
        // Each test starts from App.markPaused; the progress and audio-focus tests switch to
        // App.markResumed themselves.
        App.markPaused();
        // MediaInfo(1000, 0) gives each source 1000 ms of duration and no preparation delay, so an
        // ayah completes one simulated second after it starts; the completion test idles 1100 ms
        // for that reason.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Every descriptor-based data source becomes the string of its offset, matching what
        // assertPlays builds from an asset's start offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
        // Registered per test and removed in tearDown, so a receiver from an earlier test never
        // adds to this list.
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, new IntentFilter("from_recitation_service_to_activity"));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
    }

    private c_recitation start(int sura, int savedIndex) {
        c_recitation service = Robolectric.buildService(c_recitation.class).create().get();
        // STREAM1 carries the sura number and current_index the saved index into the med asset
        // listing.
        send(service, new Intent("PLAY_NEW_MEDIA").putExtra("STREAM1", sura).putExtra("current_index", savedIndex));
        return service;
    }

    private void send(c_recitation service, Intent intent) {
        // Clearing first makes states hold only the reports caused by this one command, including
        // any posted work run by the idle below.
        states.clear();
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void seek(c_recitation service, int ms) {
        send(service, new Intent("com.allevia.quran.ACTION_SEEK").putExtra("seekPosition", ms));
    }

    private void assertPlays(c_recitation service, String file) throws Exception {
        // Opening the asset gives its start offset, turned into a data source the same way as the
        // transform installed in setUp.
        try (AssetFileDescriptor fd = app.getAssets().openFd("med/" + file)) {
            assertEquals(file + " plays", DataSource.toDataSource(String.valueOf(fd.getStartOffset())),
                    shadowOf(service.mediaPlayer).getDataSource());
        }
        assertTrue(service.mediaPlayer.isPlaying());
    }

    /** Seconds of sura's ayahs first..last, as the shipped files last ((ayah % 3) + 1 s each). */
    private static int seconds(int first, int last) {
        int total = 0;
        // Example: seconds(1, 9) adds 2,3,1,2,3,1,2,3,1 = 18; every full group of three ayahs adds
        // 6, so sura 67's 30 ayahs last 60 s and sura 68's 52 ayahs last 102 + 2 = 104 s.
        for (int ayah = first; ayah <= last; ayah++) total += ayah % 3 + 1;
        return total;
    }

    @Test
    public void newMediaTakesTheSurasFilesAndTheirDuration() throws Exception {
        c_recitation service = start(67, 0);
        // startIndex and endIndex are positions in this listing, so the test indexes the same
        // array with them.
        String[] files = app.getAssets().list("med");
        for (int sura = 67; sura <= 77; sura++) {
            send(service, new Intent("PLAY_NEW_MEDIA").putExtra("STREAM1", sura));
            String prefix = String.format("%03d", sura);
            int count = 0;
            for (String file : files) if (file.startsWith(prefix)) count++;
            assertEquals(prefix + "001.ogg", files[service.startIndex]);
            assertEquals(String.format("%s%03d.ogg", prefix, count), files[service.endIndex]);
            // A gap of count - 1 means the sura's files sit together in the listing, from its
            // first ayah file to its last.
            assertEquals(count - 1, service.endIndex - service.startIndex);
            assertEquals(seconds(1, count), service.getTotDuration());
            assertEquals(seconds(1, count), service.mediaDuration);
            assertPlays(service, prefix + "001.ogg");
        }
        // A sura outside the shipped ones falls back to the first.
        send(service, new Intent("PLAY_NEW_MEDIA").putExtra("STREAM1", 1));
        // 067001.ogg is the first ayah of the lowest shipped sura.
        assertPlays(service, "067001.ogg");
        // A saved index inside the sura resumes there, counting the time of the ayahs before it;
        // one outside it starts the sura from its first ayah.
        service = start(68, 30 + 9);
        // Index 39 lies past sura 67's 30 files at positions 0 to 29, so it is the tenth file of
        // sura 68; the position 18 comes from ayahs 1 to 9 as traced in seconds.
        assertPlays(service, "068010.ogg");
        assertEquals(seconds(1, 9), service.mediaPosition);
        // Index 5 falls inside sura 67's files, not sura 68's, so playback begins at 068001 with
        // position 0.
        service = start(68, 5);
        assertPlays(service, "068001.ogg");
        assertEquals(0, service.mediaPosition);
    }

    @Test
    public void seekPlaysTheAyahHoldingThePosition() throws Exception {
        c_recitation service = start(68, 0);
        // Ayah 1 covers 0 to 1999 ms and ayah 2 covers 2000 to 4999 ms, so 4500 ms plays ayah 2;
        // 5000 ms begins ayah 3 at position 5.
        seek(service, 4500);
        assertPlays(service, "068002.ogg");
        assertEquals(2, service.pos);
        seek(service, 5000);
        assertPlays(service, "068003.ogg");
        assertEquals(5, service.mediaPosition);
        // Sura 68 lasts 104 s, so 103999 ms is its last millisecond, inside ayah 52, and 104000 ms
        // is the end.
        seek(service, 103999);
        assertPlays(service, "068052.ogg");
        // At or past the end it starts the sura again.
        seek(service, 104000);
        assertPlays(service, "068001.ogg");
        assertEquals(0, service.pos);
        service = start(67, 0);
        // Far past sura 67's 60 s, so the sura restarts at ayah 1.
        seek(service, 500000);
        assertPlays(service, "067001.ogg");
        assertEquals(0, service.mediaPosition);
    }

    @Test
    public void nextAndPreviousStopAtTheEdgesUnlessLooping() throws Exception {
        c_recitation service = start(68, 0);
        // At sura 68, previous moves to 67 and reports 11; at 67, the lowest, it stays and reports
        // exactly 3 then 12. At 77, the highest, next stays and reports 3 then 10.
        send(service, new Intent("com.allevia.quran.ACTION_PREVIOUS"));
        assertPlays(service, "067001.ogg");
        assertEquals(11, (int) states.get(states.size() - 1));
        send(service, new Intent("com.allevia.quran.ACTION_PREVIOUS"));
        assertEquals(67, service.currentSura);
        assertEquals(List.of(3, 12), states);
        service = start(77, 0);
        send(service, new Intent("com.allevia.quran.ACTION_NEXT"));
        assertEquals(77, service.currentSura);
        assertEquals(List.of(3, 10), states);

        // With loop stored as true, next from 77 wraps to 67 and reports 12 as its second state,
        // and previous from 67 wraps back to 77 reporting 10.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("loop", true).commit();
        service = start(77, 0);
        send(service, new Intent("com.allevia.quran.ACTION_NEXT"));
        assertPlays(service, "067001.ogg");
        assertEquals(12, (int) states.get(1));
        send(service, new Intent("com.allevia.quran.ACTION_PREVIOUS"));
        assertPlays(service, "077001.ogg");
        assertEquals(10, (int) states.get(states.size() - 1));
    }

    @Test
    public void completionPlaysTheNextAyahThenTheNextSuraOrEnds() throws Exception {
        c_recitation service = start(68, 0);
        // 1100 ms passes the 1000 ms duration, so ayah 1 completes and ayah 2 plays at position 2,
        // the seconds of ayah 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertPlays(service, "068002.ogg");
        assertEquals(2, service.mediaPosition);
        // At the end of the sura the next one follows (Shuffle is on by default).
        seek(service, 103000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertPlays(service, "069001.ogg");
        assertEquals(0, service.pos);
        assertTrue(states.contains(9));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Shuffle", false).commit();
        // 30 + 51 is the index of 068052, the last ayah, so its completion with Shuffle off stops
        // on sura 68 and the final report is 8.
        service = start(68, 30 + 51);
        states.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(68, service.currentSura);
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(8, (int) states.get(states.size() - 1));
    }

    @Test
    public void notificationButtonsAndUnpluggingControlPlayback() throws Exception {
        c_recitation service = start(68, 0);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // The foreground notification names the sura and the ayah playing.
        assertEquals("Sura Al-Qalam Ayah 1", shadowOf(shown).getContentText().toString());
        // Right to left: the notification's first (previous) icon goes to the next sura.
        send(service, shadowOf(shown.actions[0].actionIntent).getSavedIntent());
        assertPlays(service, "069001.ogg");
        send(service, shadowOf(shown.actions[1].actionIntent).getSavedIntent());
        assertFalse(service.mediaPlayer.isPlaying());
        // Paused, the notification offers play in the pause button's place.
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification captured at start predates the pause, so the current one is fetched
        // under NOTIFICATION_ID to press its play action.
        shown = shadowOf(manager).getNotification(c_recitation.NOTIFICATION_ID);
        send(service, shadowOf(shown.actions[1].actionIntent).getSavedIntent());
        assertPlays(service, "069001.ogg");

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The broadcast reaches the receiver only when the looper drains, so clearing here still
        // keeps the pause's report, which must be 4 alone.
        states.clear();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(List.of(4), states);
    }

    /** A sura chosen again while one plays: the position still counts one a second. */
    @Test
    public void progressCountsOnceASecondAfterTheSuraIsChosenAgain() {
        // With 10 s per file the first ayah plays through the whole 3 s wait, so the position
        // reflects only the once-a-second count and not an ayah change.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        App.markResumed();
        c_recitation service = start(68, 0);
        send(service, new Intent("PLAY_NEW_MEDIA").putExtra("STREAM1", 68));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(4, service.mediaPosition);
    }

    /** Another app taking audio focus pauses as the pause button does; focus back plays again. */
    @Test
    public void audioFocusLossPausesLikeThePauseButton() throws Exception {
        App.markResumed();
        c_recitation service = start(68, 0);
        // The listener from the service's last focus request is called directly, as the system
        // would call it.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        states.clear();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.mediaPlayer.isPlaying());
        // A transient loss reports only 1, turns the notification's second action into a play icon
        // and puts the media session into STATE_PAUSED.
        assertEquals(List.of(1), states);
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(c_recitation.NOTIFICATION_ID);
        assertEquals(android.R.drawable.ic_media_play, shown.actions[1].icon);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, service.mediaSession.getController().getPlaybackState().getState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Regaining focus resumes the same ayah that was playing.
        assertPlays(service, "068001.ogg");
    }

    /** A media key that reaches the manifest's MediaButtonReceiver while nothing plays starts c_recitation with it. */
    @Test
    public void mediaKeyWhileIdleStartsTheRecitationService() {
        KeyEvent playPause = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // setPackage confines the broadcast to this app, so only the manifest's receiver can
        // answer it.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, playPause));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(c_recitation.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_MEDIA_BUTTON, started.getAction());
        // The started intent keeps both the media-button action and the original key event.
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, started.<KeyEvent>getParcelableExtra(Intent.EXTRA_KEY_EVENT).getKeyCode());
        c_recitation service = Robolectric.buildService(c_recitation.class, started).create().startCommand(0, 1).get();
        // Starting the service from that intent alone does not begin playback.
        assertFalse(service.isPlaying());
    }
}
