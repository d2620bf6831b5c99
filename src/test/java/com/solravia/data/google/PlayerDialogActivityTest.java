package com.solravia.data.google;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevia.mtabarak.R;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recitation player screen driving c_recitation, joined as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDialogActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<c_recitation> serviceController;
    private c_recitation service;
    private ActivityController<PlayerDialogActivity> controller;
    private PlayerDialogActivity player;

    @Before
    public void setUp() {
        // Every ayah file plays for one second; a data source is named by its offset in the APK.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
    }

    @After
    public void tearDown() {
        // The broadcast manager outlives the test; an unfinished player stays registered.
        if (player != null) LocalBroadcastManager.getInstance(app).unregisterReceiver(player.statusReceiver);
    }

    /** Opens the player as TabsLight does, with the service bound through its binder. */
    private void open(int sura) {
        serviceController = Robolectric.buildService(c_recitation.class).create();
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, c_recitation.class), service.onBind(null));
        controller = Robolectric.buildActivity(PlayerDialogActivity.class,
                new Intent(app, PlayerDialogActivity.class).putExtra("STREAM1", sura)).setup();
        player = controller.get();
        deliver();
    }

    /** Hands the service every intent the screen started, and lets the main looper run. */
    private void deliver() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            serviceController.withIntent(intent).startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void assertPlays(String file) throws Exception {
        try (AssetFileDescriptor fd = app.getAssets().openFd("med/" + file)) {
            assertEquals(file + " plays", DataSource.toDataSource(String.valueOf(fd.getStartOffset())),
                    shadowOf(service.mediaPlayer).getDataSource());
        }
        assertTrue(service.mediaPlayer.isPlaying());
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private String title(int sura) {
        String name = app.getString(app.getResources().getIdentifier("Sur" + sura, "string", app.getPackageName()));
        return name.substring(0, name.indexOf("(")) + "  "
                + app.getString(app.getResources().getIdentifier("SurAr" + sura, "string", app.getPackageName()));
    }

    private void assertShowsPlaying(boolean playing) {
        assertEquals(app.getString(playing ? R.string.playing : R.string.paused), text(R.id.ld));
        assertEquals(playing ? R.drawable.ic_pause_black_18dp : R.drawable.ic_play_arrow_black_18dp,
                shadowOf(((ImageView) player.findViewById(R.id.btnplay)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappedSuraPlaysItsFirstAyahAndShowsItsTitle() throws Exception {
        open(68);
        assertPlays("068001.ogg");
        assertEquals(title(68), text(R.id.title));
        assertShowsPlaying(true);
    }

    /** Home leaves the player playing; the notification's tap must bring it back, not restart at sura 67. */
    @Test
    public void notificationTapReturnsToTheRunningPlayer() throws Exception {
        open(74);
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4500, true);
        deliver();
        player.findViewById(R.id.img_songs).performClick();
        controller.pause().stop();

        Intent tap = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(PlayerDialogActivity.class.getName(), tap.getComponent().getClassName());
        // The player is on top of its task: with singleTop, Android hands it the intent instead of a new player.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(tap.getComponent(), 0).launchMode);
        controller.newIntent(tap).restart().start().resume();
        deliver();
        assertPlays("074002.ogg");
        assertEquals(title(74), text(R.id.title));
        assertShowsPlaying(true);
    }

    /** The buttons' actions must reach the service (they once named com.example.quran.ACTION_*). */
    @Test
    public void nextSeekAndRepeatButtonsReachTheService() throws Exception {
        open(68);
        // Right to left: the button on the right (btnprev) goes to the next sura.
        player.findViewById(R.id.btnprev).performClick();
        deliver();
        assertPlays("069001.ogg");
        assertEquals(title(69), text(R.id.title));
        assertEquals(app.getString(R.string.next), ShadowToast.getTextOfLatestToast());

        SeekBar seekBar = player.findViewById(R.id.seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4500, true);
        deliver();
        assertPlays("069002.ogg");
        assertEquals(2, service.pos);

        player.findViewById(R.id.btnrpeat).performClick();
        deliver();
        assertEquals(app.getString(R.string.repeat_on), ShadowToast.getTextOfLatestToast());
        // Seek into the last ayah and let it end: the sura starts again instead of moving on.
        shadowOf(seekBar).getOnSeekBarChangeListener()
                .onProgressChanged(seekBar, (service.getTotDuration() - 1) * 1000, true);
        deliver();
        assertPlays("069052.ogg");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertPlays("069001.ogg");
    }

    @Test
    public void playPauseAndStatusUpdateShowTheServiceState() throws Exception {
        open(68);
        player.findViewById(R.id.btnplay).performClick();
        deliver();
        assertFalse(service.mediaPlayer.isPlaying());
        assertShowsPlaying(false);
        // Sura 68 lasts 104 seconds in all.
        assertEquals("01:44", text(R.id.duration));
        assertEquals(String.format("00:%02d", service.mediaPosition), text(R.id.currentTime));

        // Coming back to the screen asks the service for its status.
        ((TextView) player.findViewById(R.id.duration)).setText("");
        controller.pause().resume();
        deliver();
        assertShowsPlaying(false);
        assertEquals("01:44", text(R.id.duration));

        player.findViewById(R.id.btnplay).performClick();
        deliver();
        assertTrue(service.mediaPlayer.isPlaying());
        assertShowsPlaying(true);
    }

    @Test
    public void sleepTimerStopsTheServiceWhenItEnds() {
        open(68);
        player.findViewById(R.id.layout_timer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) player.getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        int hour = at.get(Calendar.HOUR_OF_DAY), minute = at.get(Calendar.MINUTE);
        picker.getOnTimeSetListener().onTimeSet(picker, hour, minute, 0);
        assertEquals(hour + " : " + minute, text(R.id.txt_timer));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertFalse(player.isFinishing());
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        assertTrue(player.isFinishing());
        deliver();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void speakerIconTogglesMute() {
        open(68);
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ImageView speaker = player.findViewById(R.id.vol_speaker);
        // The icon takes no further events of a touch, so a tap reaches it as its down event.
        long now = SystemClock.uptimeMillis();
        speaker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        speaker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** A screen the system destroys (no stop) lets go of the service; the sura's end then stops nothing. */
    @Test
    public void systemDestroyReleasesReceiverAndBinding() {
        open(68);
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(player.serviceConnection));
        service.sendStateBroadcast(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedService());
    }

    /** A refused volume change asks for policy access: refused, the settings do not reopen; granted, it mutes. */
    @Test
    public void policySettingsOpenOnceAndMuteWhenGranted() {
        open(68);
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        player.requestDndAccessForMute();
        Intent settings = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, settings.getAction());
        shadowOf(player).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(player).getNextStartedActivityForResult());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        player.requestDndAccessForMute();
        settings = shadowOf(player).getNextStartedActivityForResult().intent;
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        shadowOf(player).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
