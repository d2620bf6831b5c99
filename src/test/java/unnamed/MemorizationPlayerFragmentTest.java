/*
 * Tests MemorizationPlayerFragment inside a running TabsLight, paired with a c_memorization
 * instance the test builds so that binding and started commands reach the same service. setUp sets
 * every simulated source to 1000 ms, stores tab_layout 1, registers that service's binder for
 * bindService before the activity exists, finds the fragment among the activity's fragments and
 * idles two seconds. Tests drive the sura spinners, the ayah drop-downs and the buttons, read each
 * started-service intent through nextService, and often start the service with that exact intent
 * to check what it plays and how the fragment displays it. The ad test calls
 * InterstitialLoadCallback directly with a FakeAd.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.allevia.mtabarak.R;
import com.allevia.quran.TabsLight;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.solravia.data.google.c_memorization;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemorizationPlayerFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MemorizationPlayerFragment fragment;
    /**
     * A ServiceController keeps one instance, so the binder handed out in setUp and the later
     * withIntent starts act on the same service.
     */
    private ServiceController<c_memorization> service;

    @Before
    public void setUp() {
        // MediaInfo(1000, 10) gives each source a 1000 ms duration and a 10 ms preparation delay,
        // which is why tests idle 100 ms after starting the service.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 10));
        // the app reopens on the memorization tab when tab_layout is 1
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("tab_layout", 1).commit();
        // binding gives the fragment the binder of the service the test runs
        service = Robolectric.buildService(c_memorization.class);
        // The binder must be registered before TabsLight is built, because the fragment binds
        // while the activity is set up.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, c_memorization.class), service.get().binder);
        fragment = memorizationTab(Robolectric.buildActivity(TabsLight.class).setup().get());
        idle(2000); // the stored ayahs are restored after one second
    }

    /**
     * Returns null when no MemorizationPlayerFragment is attached; callers dereference the result
     * directly.
     */
    private static MemorizationPlayerFragment memorizationTab(TabsLight tabs) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof MemorizationPlayerFragment) return (MemorizationPlayerFragment) f;
        }
        return null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Picks an ayah from the field's drop-down as the user does. */
    private void pickAyah(AutoCompleteTextView view, int ayah) {
        // The row must be laid out before it can be clicked, so the list is scrolled first;
        // getChildAt takes a visible-child index, so the position is shifted by the first visible
        // one, e.g. ayah 40 with row 35 first visible clicks child 4 at position 39.
        view.showDropDown();
        idle(10);
        ListView list = shadowOf(app).getLatestListPopupWindow().getListView();
        list.setSelection(ayah - 1);
        idle(10);
        list.performItemClick(list.getChildAt(ayah - 1 - list.getFirstVisiblePosition()), ayah - 1, ayah - 1);
        idle(10);
    }

    private String ayahText(int index) {
        // ayah_txt holds the texts of all the suras in order, so index 0 is sura 67 ayah 1.
        return app.getResources().getStringArray(R.array.ayah_txt)[index];
    }

    private Intent nextService() {
        // The short idle lets the click's startService reach the shadow; clearing afterwards means
        // each call returns the first start made since the previous call.
        idle(10);
        Intent intent = shadowOf(app).getNextStartedService();
        shadowOf(app).clearStartedServices();
        return intent;
    }

    @Test
    public void playsTheChosenRangeAndShowsTheAyahPlaying() throws Exception {
        // Spinner position n stands for sura 67 + n.
        fragment.startSuraSpinner.setSelection(1); // sura 68
        idle(10);
        fragment.endSuraSpinner.setSelection(2); // sura 69
        idle(10);
        pickAyah(fragment.startAyahView, 3);
        pickAyah(fragment.endAyahView, 5);
        // Repeat spinners send their position plus one: position 1 gives repeat_aya 2 and position
        // 2 gives repeat_group 3.
        fragment.repeatVerseSpinner.setSelection(1);
        fragment.repeatRangeSpinner.setSelection(2);
        idle(10);
        fragment.playButton.performClick();

        Intent play = nextService();
        assertEquals("PLAY_NEW_MEDIA", play.getAction());
        assertEquals(new ComponentName(app, c_memorization.class), play.getComponent());
        assertEquals(68, play.getIntExtra("start_sura", 0));
        assertEquals(3, play.getIntExtra("start_aya", 0));
        assertEquals(69, play.getIntExtra("end_sura", 0));
        assertEquals(5, play.getIntExtra("end_aya", 0));
        assertEquals(2, play.getIntExtra("repeat_aya", 0));
        assertEquals(3, play.getIntExtra("repeat_group", 0));
        assertEquals(View.VISIBLE, fragment.stopButton.getVisibility());
        // While a range plays, the start sura spinner is disabled so the range cannot change.
        assertFalse(fragment.startSuraSpinner.isEnabled());

        // The service is started with the exact intent the fragment sent, so the check covers the
        // whole path from button to player.
        c_memorization s = service.withIntent(play).create().startCommand(0, 1).get();
        idle(100);
        AssetFileDescriptor played = s.descriptor;
        assertEquals(DataSource.toDataSource(played.getFileDescriptor(), played.getStartOffset(), played.getLength()),
                shadowOf(s.mediaPlayer).getDataSource());
        // The asset is opened again to compare offset and length, because the two descriptor
        // objects are distinct.
        try (AssetFileDescriptor expected = app.getAssets().openFd("med/068003.ogg")) {
            assertEquals(expected.getStartOffset(), played.getStartOffset());
            assertEquals(expected.getLength(), played.getLength());
        }
        assertEquals("068003.ogg", s.audioFiles[s.currentIndex]);
        assertTrue(s.mediaPlayer.isPlaying());
        // sura 67 has 30 ayahs, so 68:3 is the 33rd text
        assertEquals(ayahText(32), fragment.ayaTextView.getText().toString());
        assertEquals(app.getString(R.string.playing), fragment.statusText.getText().toString());
    }

    /** A field that a listener corrects must be the value sent, not only the text shown. */
    @Test
    public void correctedAyahFieldsAreTheRangeSent() {
        fragment.startSuraSpinner.setSelection(4); // Nuh (71); the end sura follows it
        idle(10);
        pickAyah(fragment.startAyahView, 10);
        pickAyah(fragment.endAyahView, 4); // before the start: the start is pulled back to 4
        assertEquals("4", fragment.startAyahView.getText().toString());
        // The end sura followed the start to 71, so the sent range is 71:4 to 71:4.
        Intent play = playAndTakeRange(71, 4, 71, 4);
        c_memorization s = service.withIntent(play).create().startCommand(0, 1).get();
        idle(100);
        assertEquals("071004.ogg", s.audioFiles[s.currentIndex]);

        fragment.stopButton.performClick();
        // Consumes the stop intent so the next press sees only its play.
        nextService();
        fragment.startSuraSpinner.setSelection(3); // Al-Ma'arij (70); the end sura follows it
        idle(10);
        pickAyah(fragment.startAyahView, 5); // the end ayah is raised to 5
        fragment.endSuraSpinner.setSelection(2); // Al-Haqqah (69): the start sura follows it back
        idle(10);
        // Position 2 is sura 69, pulled back by the end spinner.
        assertEquals(2, fragment.startSuraSpinner.getSelectedItemPosition());
        playAndTakeRange(69, 5, 69, 5);

        fragment.stopButton.performClick();
        nextService();
        fragment.startSuraSpinner.setSelection(1); // Al-Qalam (68)
        idle(10);
        pickAyah(fragment.startAyahView, 40);
        pickAyah(fragment.endAyahView, 50); // of Al-Haqqah (69)
        fragment.startSuraSpinner.setSelection(5); // Al-Jinn (72) has 28 ayahs; the end sura follows it
        idle(10);
        // Both picked ayahs, 40 and 50, exceed sura 72's 28 ayahs, so both fields end at 28.
        playAndTakeRange(72, 28, 72, 28);
    }

    /** Presses play and checks that the range sent is the one shown and the one expected. */
    private Intent playAndTakeRange(int startSura, int startAya, int endSura, int endAya) {
        fragment.playButton.performClick();
        Intent play = nextService();
        // Integer.parseInt accepts any Unicode decimal digits, so this also reads the Arabic-Indic
        // digits shown in Arabic mode.
        assertEquals(Integer.parseInt(fragment.startAyahView.getText().toString()), play.getIntExtra("start_aya", 0));
        assertEquals(Integer.parseInt(fragment.endAyahView.getText().toString()), play.getIntExtra("end_aya", 0));
        // The range is compared as one string so a failure message shows all four numbers at once.
        assertEquals(startSura + ":" + startAya + "-" + endSura + ":" + endAya, play.getIntExtra("start_sura", 0) + ":"
                + play.getIntExtra("start_aya", 0) + "-" + play.getIntExtra("end_sura", 0) + ":" + play.getIntExtra("end_aya", 0));
        return play;
    }

    /** The switch restarts the screen in Arabic: sura names from values-ar, Arabic digits, the same range sent. */
    @Test
    public void arabicNamesSwitchShowsArabicSuraNames() {
        fragment.arabicModeSwitch.setChecked(true);
        Activity old = fragment.getActivity();
        assertTrue(old.isFinishing());
        // Checking the switch finishes the old screen; the test itself builds the TabsLight
        // recorded as its next start, then waits for the restore as in setUp.
        fragment = memorizationTab(Robolectric.buildActivity(TabsLight.class, shadowOf(old).getNextStartedActivity()).setup().get());
        idle(2000);
        for (int sura = 67; sura <= 77; sura++) {
            // The names are looked up by resource name, SurAr67 to SurAr77, and spinner position
            // sura - 67 must show each one.
            String arabic = app.getString(app.getResources().getIdentifier("SurAr" + sura, "string", app.getPackageName()));
            assertEquals(arabic, fragment.startSuraSpinner.getAdapter().getItem(sura - 67).toString());
            assertEquals(arabic, fragment.endSuraSpinner.getAdapter().getItem(sura - 67).toString());
        }
        // U+0661 is the Arabic-Indic digit one; ayah 12 appears as U+0661 U+0662.
        assertEquals("\u0661", fragment.startAyahView.getText().toString());
        fragment.startSuraSpinner.setSelection(1); // Al-Qalam (68)
        idle(10);
        pickAyah(fragment.endAyahView, 12);
        assertEquals("\u0661\u0662", fragment.endAyahView.getText().toString());
        shadowOf(app).clearStartedServices(); // the old screen's stop
        playAndTakeRange(68, 1, 68, 12);
    }

    /** Past fault: both lists were filled for suras 1 to 11 (position + 1) instead of 67 to 77. */
    @Test
    public void ayahListsFollowTheSuraSentToTheService() {
        // Each list holds exactly the chosen sura's ayah count: 30 for 67, 56 for 74, 50 for 77.
        assertEquals(30, fragment.startAyahView.getAdapter().getCount()); // sura 67
        assertEquals(30, fragment.endAyahView.getAdapter().getCount());
        fragment.startSuraSpinner.setSelection(7); // sura 74; the end sura follows it
        idle(10);
        assertEquals(7, fragment.endSuraSpinner.getSelectedItemPosition());
        assertEquals(56, fragment.startAyahView.getAdapter().getCount());
        assertEquals(56, fragment.endAyahView.getAdapter().getCount());
        fragment.endSuraSpinner.setSelection(10); // sura 77
        idle(10);
        assertEquals(50, fragment.endAyahView.getAdapter().getCount());
        // Changing only the end sura leaves the start list on sura 74.
        assertEquals(56, fragment.startAyahView.getAdapter().getCount());
    }

    @Test
    public void playTogglesOnceBoundAndStopResetsTheControls() {
        fragment.playButton.performClick();
        // Before the service is running, play sends PLAY_NEW_MEDIA with the range.
        Intent play = nextService();
        assertEquals("PLAY_NEW_MEDIA", play.getAction());
        c_memorization s = service.withIntent(play).create().startCommand(0, 1).get();
        idle(100);
        // Once the service plays, the fragment shows the first ayah's text through the binding.
        assertEquals(ayahText(0), fragment.ayaTextView.getText().toString());

        fragment.playButton.performClick(); // bound now: only toggles
        assertEquals("com.allevia.quran.ACTION_PLAY_PAUSE", nextService().getAction());

        fragment.stopButton.performClick();
        Intent stop = nextService();
        assertEquals("com.allevia.quran.ACTION_STOP", stop.getAction());
        assertEquals(View.GONE, fragment.stopButton.getVisibility());
        assertEquals(View.GONE, fragment.prevButton.getVisibility());
        assertEquals(View.GONE, fragment.nextButton.getVisibility());
        assertEquals(View.VISIBLE, fragment.recordButton.getVisibility());
        assertTrue(fragment.startSuraSpinner.isEnabled());
        assertTrue(fragment.repeatRangeSpinner.isEnabled());
        assertEquals("", fragment.ayaTextView.getText().toString());
        assertEquals(app.getString(R.string.paused), fragment.statusText.getText().toString());

        fragment.playButton.performClick(); // after a stop the range is sent again
        assertEquals("PLAY_NEW_MEDIA", nextService().getAction());

        // The stop intent only now reaches the service, as its second start; it stops the player
        // and the service stops itself.
        service.withIntent(stop).startCommand(0, 2);
        idle(100);
        assertFalse(s.mediaPlayer.isPlaying());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void adsRetryWhileRetriesLastAndALoadedAdShowsOutsideASession() {
        idle(5000); // the ad unit is set up four seconds after the view; the stub network has no fill
        assertEquals(0, fragment.retryCount);
        assertEquals(null, fragment.interstitialAd);
        assertEquals(View.GONE, fragment.showAdsButton.getVisibility());

        FakeAd ad = new FakeAd();
        // The callback is invoked directly as a successful load would invoke it, bypassing any
        // network.
        new InterstitialLoadCallback(fragment, app).onAdLoaded(ad);
        assertSame(ad, fragment.interstitialAd);
        assertEquals(View.VISIBLE, fragment.showAdsButton.getVisibility());
        fragment.showAdsButton.performClick();
        idle(1000);
        // The ad is shown on the fragment's own activity, and showing hides the button again.
        assertSame(fragment.getActivity(), ad.shownOn);
        assertEquals(View.GONE, fragment.showAdsButton.getVisibility());

        fragment.playButton.performClick();
        // An ad loaded during a play session keeps the button hidden until stop reveals it.
        new InterstitialLoadCallback(fragment, app).onAdLoaded(ad);
        assertEquals(View.GONE, fragment.showAdsButton.getVisibility());
        fragment.stopButton.performClick();
        assertEquals(View.VISIBLE, fragment.showAdsButton.getVisibility());
    }

    /**
     * Records the activity passed to show and ignores the content callback, so no real ad is
     * displayed.
     */
    static class FakeAd extends InterstitialAd {
        Activity shownOn;

        @Override
        public void show(Activity activity) {
            shownOn = activity;
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        }
    }
}
