/*
 * Runs a player screen that controls a separately running recitation service through intents and
 * mirrors what that service reports. User actions go through sendServiceAction or playSurah, which
 * start the service with an action string and bind to it the first time. The service answers with
 * local broadcasts carrying a service_type code, which statusReceiver turns into seek bar, time,
 * title and play-state updates. The activity also owns a volume panel tied to the music stream, a
 * sleep timer that closes the player at a chosen clock time, and ads that are set up only when
 * neither remove-ads preference is set. onCreate runs bindViews before playSurah and the listener
 * setup, because those touch the views.
 */
package com.solravia.data.google;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevia.mtabarak.R;
import com.allevia.quran.App;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

import unnamed.AdManager;
import unnamed.RecitationLoader;

/**
 * Fields are public and shared by the listeners, the receiver and the timers. When finished is
 * true, onDestroy nulls most of the view fields, so nothing that reads them may run after that
 * point.
 */
public class PlayerDialogActivity extends AppCompatActivity {

    /**
     * Extra key for the surah index, both in the launching intent read by onCreate and in the
     * PLAY_NEW_MEDIA intents sent to the service.
     */
    private static final String STREAM1 = "STREAM1";
    /**
     * Set from the service's LocalBinder when the binding connects, and cleared in onDestroy after
     * stopAndClose.
     */
    public c_recitation service;
    public ImageView volumeIcon;
    public SeekBar seekBar;
    public ImageView playButton;
    public ImageView prevButton;
    public ImageView nextButton;
    public ImageView stopButton;
    public ImageView repeatButton;
    public ImageView speakerButton;
    public TextView currentTimeView;
    public TextView durationView;
    public TextView statusView;
    public TextView timerText;
    public ImageView homeButton;
    public TextView titleView;
    /**
     * True while the volume panel is shown; it chooses between the green and the plain speaker
     * icon in updateVolumeUi and updateVolumeFromTouch.
     */
    public boolean speakerToggled  = false;
    /**
     * Current surah index. Each broadcast that carries currentFile replaces it, and
     * updateSurahTitle forces it into the range 67 to 77.
     */
    public int surahIndex;
    public String surahTitle;

    /**
     * Loaded from the default preferences, flipped by the repeat button, saved back, and sent to
     * the service as the repeat extra of action 2.
     */
    public boolean repeat = false;
    /**
     * Set only by stopAndClose; onDestroy reads it to choose the full release over the lighter
     * cleanup.
     */
    public boolean finished = false;
    /**
     * Decides whether a command starts and binds the service or only starts it. It is saved in the
     * instance state and restored, so a recreated activity keeps the earlier value.
     */
    public boolean serviceBound = false;

    public SharedPreferences prefs;
    public RecitationLoader recitationLoader;
    public LinearLayout speakerLayout;
    /**
     * Static, so it is shared across instances. onDestroy may clear it, which is why toggleMute,
     * updateVolumeUi and updateVolumeFromTouch fetch it again when it is null.
     */
    public static AudioManager audioManager;
    public LinearLayout volumeTrack;
    public LinearLayout volumeThumb;
    /**
     * One-shot timer that hides the volume panel; a speaker click cancels it so that it cannot
     * close a panel the user just reopened.
     */
    public CountDownTimer volumeFadeTimer;
    /**
     * Counts down to the time chosen in the picker and then calls stopAndClose; resetSleepTimer
     * cancels it.
     */
    public CountDownTimer sleepTimer;
    public boolean loop;
    /**
     * Latest touch on the volume track, stored by the touch listener so that updateVolumeFromTouch
     * can read its x position, including when the call is retried after policy access is granted.
     */
    public MotionEvent touchEvent;
    public LinearLayout timerLayout;
    /**
     * Chooses whether a timer click opens the time picker or the dialog that discards the running
     * timer.
     */
    public boolean sleepTimerActive = false;
    public ImageView timerIcon;
    public boolean adsEnabled = true;
    public AdManager adHelper;
    /**
     * The first onResume does one-time setup instead of reloading the ad, and skips the status
     * request because onCreate has just started playback.
     */
    public boolean firstResume = true;
    public boolean firstStart = true;

    /**
     * Tracks the binding made by sendServiceAction and playSurah. serviceBound only becomes true
     * here, so any command issued before the connection arrives still takes the start-and-bind
     * path.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to the service's LocalBinder, so this connection only works with
            // that service's own binder type.
            service = ((c_recitation.LocalBinder) binder).getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };


    /**
     * Registered in onCreate for the action from_recitation_service_to_activity. A missing
     * service_type reads as 0 and takes the first branch; a code above 12 changes nothing except
     * surahIndex.
     */
    public final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int serviceType = intent.getIntExtra("service_type", 0);

            // Read before branching so that the title updates in branches 0 and 1 use the index
            // the service reports; without the extra, the old index is kept.
            surahIndex = intent.getIntExtra("currentFile", surahIndex);

            // Code 0 means playback is running; only the play state and the title change.
            if (serviceType == 0) {
                updatePlayState(true);
                updateSurahTitle();
            } else if (serviceType == 1) {
                // The service reports seconds. Multiplying by 1000 puts the seek bar, and so the
                // seekPosition it later sends, in milliseconds; for example 95 becomes 95000 and
                // shows as 01:35.
                int duration = intent.getIntExtra("mediaDuration", 0) * 1000;
                int position = intent.getIntExtra("mediaPosition", 0) * 1000;

                seekBar.setMax(duration);
                seekBar.setProgress(position);

                currentTimeView.setText(formatTime(position));
                durationView.setText(formatTime(duration));

                // Code 1 carries a position while paused; code 2 below carries the same data but
                // marks playback as running and leaves the title as it is.
                updatePlayState(false);
                updateSurahTitle();
            } else if (serviceType == 2) {
                int duration = intent.getIntExtra("mediaDuration", 0) * 1000;
                int position = intent.getIntExtra("mediaPosition", 0) * 1000;

                seekBar.setMax(duration);
                seekBar.setProgress(position);

                currentTimeView.setText(formatTime(position));
                durationView.setText(formatTime(duration));

                updatePlayState(true);
            } else if (serviceType == 3) {
                // Code 3 resets to a paused state at 00:00 without touching the seek bar maximum
                // or the duration text.
                updatePlayState(false);
                seekBar.setProgress(0);
                currentTimeView.setText("00:00");
            } else if (serviceType == 4) {
                showToast(getString(R.string.headsetUnPlugged));
            }
            else if(serviceType == 5) {
                titleView.setText(getString(R.string.text_reading_failed));
            }
            else if(serviceType == 6) {

                // Code 6 relaunches the app's launch activity in a fresh task and then ends the
                // whole process.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(Intent.makeRestartActivityTask(launchIntent.getComponent()));
                Runtime.getRuntime().exit(0);

            }
            else if(serviceType == 7) {
                // Code 7 reports an active call; the screen switches to paused.
                showToast(getString(R.string.active_call));
                updatePlayState(false);
            }
            else if(serviceType == 8) {
                // Code 8 closes the player the same way the stop button does, which also sends the
                // stop action back to the service.
                stopAndClose();
            }
            else if(serviceType == 9) {
                // Codes 9 to 12 show a message and re-enable the previous and next buttons that a
                // track change disabled.
                showToast(getString(R.string.next));
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
            }
            else if(serviceType == 10) {
                showToast(getString(R.string.last_file));
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
            }
            else if(serviceType == 11) {
                showToast(getString(R.string.prev));
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
            }
            else if(serviceType == 12) {
                showToast(getString(R.string.first_file));
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
            }
        }
    };


    /**
     * Action 3 toggles play and pause. The icon changes only when the service's broadcast arrives,
     * not here.
     */
    private void onPlayClick(View view) {
        sendServiceAction(3, 0);
    }

    /**
     * Disables both track buttons before sending action 0, the next-track command.
     */
    private void onNextClick(View view) {
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        sendServiceAction(0, 0);
    }

    /**
     * Sends the user to the home screen. The activity is not finished and the service gets no
     * command.
     */
    private void onHomeClick(View view) {
        showToast(getString(R.string.background));
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * The timer is cancelled first so that a pending fade cannot hide the panel right after it is
     * opened.
     */
    private void onSpeakerClick(View view) {
        cancelTimer(volumeFadeTimer);
        if (!speakerToggled) {
            speakerButton.setImageResource(R.drawable.volume_on_green);
            speakerLayout.setVisibility(View.VISIBLE);
        } else {
            speakerButton.setImageResource(R.drawable.volume_on);
            speakerLayout.setVisibility(View.GONE);
        }
        speakerToggled  = !speakerToggled;

        // get the current volume level of the music stream
        updateVolumeUi(audioManager, volumeTrack, volumeThumb);
    }

    private void onPrevClick(View view) {
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        sendServiceAction(1, 0);
    }

    private void onStopClick(View view) {
        stopAndClose();
    }

    /**
     * The field is flipped first, then the icon, the saved preference and the service are updated;
     * sendServiceAction reads repeat when it builds action 2, so this order matters.
     */
    private void onRepeatClick(View view){
        repeat ^= true;
        updateRepeatState();
        saveBooleanPref("repeat", repeat);
        sendServiceAction(2, 0);
    }

    /**
     * With no sleep timer running, opens the picker to set one; otherwise asks whether to discard
     * the current one.
     */
    private void onTimerClick(View view){
        if(!sleepTimerActive)
            showTimePicker();
        else
            showDiscardTimerDialog();
    }

    /**
     * Requires bindViews to have run, because every listener is attached to a view it looked up.
     */
    public final void setupClickListeners() {
        playButton.setOnClickListener(this::onPlayClick);
        prevButton.setOnClickListener(this::onNextClick);
        homeButton.setOnClickListener(this::onHomeClick);
        speakerButton.setOnClickListener(this::onSpeakerClick);
        nextButton.setOnClickListener(this::onPrevClick);
        stopButton.setOnClickListener(this::onStopClick);
        repeatButton.setOnClickListener(this::onRepeatClick);
        timerLayout.setOnClickListener(this::onTimerClick);
    }

    public final void initSeekBar() {
        setupSeekBarListener();
    }

    /**
     * Must run before any other method here that touches a view. It also sets the initial home and
     * timer-off icons and makes the volume track visible.
     */
    public final void bindViews() {

        volumeIcon = findViewById(R.id.vol_speaker);
        seekBar = findViewById(R.id.seekBar);
        playButton = findViewById(R.id.btnplay);
        prevButton = findViewById(R.id.btnprev);
        nextButton = findViewById(R.id.btnnext);
        stopButton = findViewById(R.id.btnstop);
        repeatButton = findViewById(R.id.btnrpeat);
        speakerButton = findViewById(R.id.btspeaker);
        currentTimeView = findViewById(R.id.currentTime);
        durationView = findViewById(R.id.duration);
        titleView = findViewById(R.id.title);
        homeButton = findViewById(R.id.img_songs);
        statusView = findViewById(R.id.ld);
        homeButton.setBackgroundResource(R.drawable.home);
        speakerLayout = findViewById(R.id.speaker_layout);
        volumeTrack = findViewById(R.id.linearLayout_t);
        volumeTrack.setVisibility(View.VISIBLE);
        volumeThumb = findViewById(R.id.button_t);
        timerText = findViewById(R.id.txt_timer);
        timerLayout = findViewById(R.id.layout_timer);
        timerIcon = findViewById(R.id.img_timer);
        timerIcon.setBackgroundResource(R.drawable.ic_baseline_timer_off_24);
    }

    /**
     * Only user drags are forwarded. The progress that statusReceiver sets arrives with fromUser
     * false, so it is not echoed back as a seek.
     */
    public final void setupSeekBarListener() {
        seekBar.requestFocus();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                // Progress is in milliseconds because statusReceiver sets the maximum in
                // milliseconds, so seekPosition is sent in milliseconds.
                sendServiceAction(4, progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }

    /**
     * Looks up both title strings by resource name. The index is used as given when it lies
     * between 67 and 77; otherwise it is replaced first.
     */
    public final void updateSurahTitle() {

        // Any index outside 67 to 77 becomes 67 and is stored back; for example, the default 1
        // that onCreate reads without an extra turns into 67.
        if(surahIndex > 77 || surahIndex < 67){
            surahIndex = 67;
        }

        String title = getString(
                this.getResources().getIdentifier("string/Sur" + surahIndex, null, this.getPackageName())
        );

        // Keeps the part of string/SurN before its first "(", adds two spaces, then appends
        // string/SurArN. For index 70, both strings are looked up with the suffix 70.
        surahTitle =
                title.substring(0, title.indexOf("("))
                        + "  "
                        + getString(
                        this.getResources().getIdentifier("string/SurAr" + surahIndex, null, this.getPackageName())
                );
        titleView.setText(surahTitle);
    }

    /**
     * A touch on the volume icon toggles mute. If the system refuses the volume change with a
     * SecurityException, notification policy access is requested instead. Returning false leaves
     * the event unconsumed.
     */
    public final void setupVolumeControls() {
        volumeIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    toggleMute();
                } catch (SecurityException e) {
                    requestDndAccessForMute();
                }
                return false;
            }
        });
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The volume panel closes on its own 3000 ms after setup.
        startVolumeFadeTimer(3000);
    }

    public final void cancelTimer(CountDownTimer timer) {
        if (timer != null) timer.cancel();
    }

    /**
     * Maps codes to intent actions: 0 next, 1 previous, 2 repeat with the current flag, 3 play or
     * pause, 4 seek with seekValue, 5 status request and 7 stop. Any other code, such as the 6
     * from playSurah, leaves the intent without an action.
     */
    public final void sendServiceAction(int actionType, int seekValue) {
        Intent serviceIntent = new Intent(this, c_recitation.class);

        switch (actionType) {
            case 0:
                serviceIntent.setAction("com.allevia.quran.ACTION_NEXT");
                break;
            case 1:
                serviceIntent.setAction("com.allevia.quran.ACTION_PREVIOUS");
                break;
            case 2:
                serviceIntent.setAction("com.allevia.quran.ACTION_UPDATE_REPEAT");
                serviceIntent.putExtra("repeat", repeat);
                break;
            case 3:
                serviceIntent.setAction("com.allevia.quran.ACTION_PLAY_PAUSE");
                break;
            case 4:
                serviceIntent.setAction("com.allevia.quran.ACTION_SEEK");
                serviceIntent.putExtra("seekPosition", seekValue);
                break;
            case 5:
                serviceIntent.setAction("com.allevia.quran.ACTION_STATUS_UPDATE");
                break;
            case 7:
                serviceIntent.setAction("com.allevia.quran.ACTION_STOP_SELF");
                break;

        }

        // While unbound, the requested action is sent as the start intent, and the service is
        // bound so later calls reach it directly.
        if (!serviceBound) {

            // Used only for the bindService call; its extras carry the current surahIndex and a
            // saved position of 0.
            Intent newMediaIntent = new Intent(this, c_recitation.class);
            newMediaIntent.putExtra("saved_media_position", 0);
            newMediaIntent.putExtra(STREAM1, surahIndex);
            newMediaIntent.setAction("PLAY_NEW_MEDIA");
            // From Android O on, the service is started as a foreground service.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
            bindService(newMediaIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            // If startService throws, the same intent is sent again, as a foreground service start
            // on O and later or as a plain start before that.
            try {
                startService(serviceIntent);
            } catch (Exception ignored) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                }
                else startService(serviceIntent);
            }

        }

        // Runs after every command, so the track buttons are re-enabled and the title is refreshed
        // each time.
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
        updateSurahTitle();
    }

    /**
     * Both flags default to false when they have never been saved.
     */
    public final void loadPreferences() {
        loop = prefs.getBoolean("loop", false);
        repeat = prefs.getBoolean("repeat", false);
    }

    /**
     * Sets the orientation before super.onCreate: unspecified on exactly API 26, portrait
     * otherwise. Any exception from that request is ignored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            if(android.os.Build.VERSION.SDK_INT==android.os.Build.VERSION_CODES.O){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playerdialog);

        // Ads stay on unless either remove-ads flag is true in the MyPref file, which is a
        // different store from the default preferences used for repeat and loop.
        adsEnabled = !(getPrefBoolean("removeads_1_month") || getPrefBoolean("removeads_1_year"));

        if(adsEnabled) {
            adHelper = new AdManager();
            adHelper.initAds(this);
        }

        Intent intent = getIntent();

        // With no extras, the surah index defaults to 1 and the start index to 0.
        surahIndex = intent.getIntExtra(STREAM1, 1);
        int index = intent.getIntExtra("current_index", 0);

        recitationLoader = new RecitationLoader(getApplicationContext());
        recitationLoader.prepare(surahIndex);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        loadPreferences();

        // Registered before playSurah so that broadcasts sent in reply to the first start are
        // received.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter("from_recitation_service_to_activity"));

        // bindViews must come before playSurah, which enables buttons and sets the title.
        bindViews();
        playSurah(index);
        setupClickListeners();
        updateSurahTitle();
        initSeekBar();
        setupVolumeControls();
    }

    /**
     * Ad teardown errors are ignored, the pause mark is set, and both timers are cancelled before
     * the receiver and the binding are released.
     */
    @Override
    public void onDestroy() {
        try{
            if(adHelper != null)
                adHelper.destroyAds();

            adHelper = null;
        }
        catch(Exception ignored){}
        App.markPaused();
        cancelTimer(volumeFadeTimer);
        cancelTimer(sleepTimer);

        // Views are released only when the activity was closed through stopAndClose; a system
        // destroy releases just the receiver and the binding.
        if(finished) {
            seekBar.clearFocus();
            seekBar.setOnSeekBarChangeListener(null);
            seekBar = null;

            playButton.setOnClickListener(null);
            prevButton.setOnClickListener(null);
            nextButton.setOnClickListener(null);
            homeButton.setOnClickListener(null);
            repeatButton.setOnClickListener(null);

            playButton = null;
            prevButton = null;
            nextButton = null;
            repeatButton = null;
            homeButton = null;
            currentTimeView = null;
            statusView = null;
            titleView = null;
            durationView = null;
            surahTitle = null;

            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
            } catch (Exception ignored) {
            }

            if (serviceBound) {
                unbindService(serviceConnection);
            }
            serviceBound = false;
            service = null;
            // A new loader is created here with the application context and released, separate
            // from the recitationLoader field.
            RecitationLoader recitationLoader = new RecitationLoader( getApplicationContext());
            recitationLoader.release();

            volumeIcon = null;
            audioManager = null;
            volumeTrack = null;
            volumeThumb = null;
            speakerLayout = null;
            touchEvent = null;
            speakerButton = null;
            prefs = null;
        }
        else {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
            if (serviceBound) {
                unbindService(serviceConnection);
            }
        }
        super.onDestroy();
        // Asks the runtime for a garbage collection after the fields have been cleared.
        Runtime.getRuntime().gc();
    }

    /**
     * Volume keys refresh the panel here and again in onKeyUp, after the key has been handled.
     * Back stops the service and closes the player; returning true skips the default back
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            updateVolumeUi(audioManager, volumeTrack, volumeThumb);
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            updateVolumeUi(audioManager, volumeTrack, volumeThumb);
        }
        else if(keyCode ==  KeyEvent.KEYCODE_BACK)
        {
            stopAndClose();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            updateVolumeUi(audioManager, volumeTrack, volumeThumb);
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            updateVolumeUi(audioManager, volumeTrack, volumeThumb);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {

        if(adsEnabled)
            if(adHelper != null)
                adHelper.cancelNativeTimer();

        super.onPause();
        App.markPaused();
    }

    /**
     * Restores the binding flag saved in onSaveInstanceState.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        serviceBound = savedInstanceState.getBoolean("serviceStatus");
    }

    /**
     * The first resume attaches the volume touch handler and shows the repeat state. Later resumes
     * reload the native ad when ads are enabled and send action 5 so the service reports its
     * current status.
     */
    @Override
    public void onResume() {
        App.markResumed();
        super.onResume();
        if(firstResume){
            firstResume = false;
            setupVolumeTouch(volumeTrack);
            updateRepeatState();
        }
        else if(adsEnabled){
            adHelper.reloadNativeAd1();
        }
        if(firstStart)
            firstStart = false;
        else
            sendServiceAction(5, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("serviceStatus", serviceBound);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows a toast on every call, including the one made on the first resume.
     */
    public final void updateRepeatState(){
        if(repeat) {
            repeatButton.setImageResource(R.drawable.ic_repeat_on);
            showToast(getString(R.string.repeat_on));

        }
        else {
            showToast(getString(R.string.repeat_off));
            repeatButton.setImageResource(R.drawable.ic_repeat_off);

        }
    }

    /**
     * While unbound, starts the service with PLAY_NEW_MEDIA, the start index and surahIndex, then
     * binds with the same intent. While bound, it goes through sendServiceAction with code 6.
     */
    public final void playSurah(int index)
    {
        if (!serviceBound) {

            Intent newMediaIntent = new Intent(this, c_recitation.class);

            newMediaIntent.putExtra("current_index", index);
            newMediaIntent.putExtra(STREAM1, surahIndex);
            newMediaIntent.setAction("PLAY_NEW_MEDIA");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(newMediaIntent);
            } else {
                startService(newMediaIntent);
            }
            bindService(newMediaIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            sendServiceAction(6, 0);
        }
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
        updateSurahTitle();
    }

    /**
     * Toggles between silence and the maximum: a volume of 0 becomes the stream's maximum, and any
     * other level becomes 0. A SecurityException from setStreamVolume reaches the caller.
     */
    public final void toggleMute() {
        if(audioManager == null){
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        // get the current volume level of the music stream
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // if the current volume level is zero, restore the volume level to the maximum
        if (currentVolume == 0) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The third argument is a flags field; 0 sets the volume without showing the system
            // volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
            updateVolumeUi(audioManager, volumeTrack, volumeThumb);
        } // otherwise, set the volume level to zero
        else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            updateVolumeUi(audioManager, volumeTrack, volumeThumb);
        }
    }

    /**
     * Request code 2 comes back from the settings opened for muting and 3 from those opened for
     * the volume slider. Each retries its own action only when access was granted, so the settings
     * are not reopened in a loop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 comes back from the policy settings opened for muting and 3 from the one
        // opened for the volume slider, and each retries its own action; if access is still not
        // granted, the settings are not opened again.
        if ((requestCode == 2 || requestCode == 3) && !((NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted()) {
            return;
        }
        if (requestCode == 2) {
            requestDndAccessForMute();
        }
        else if(requestCode == 3){
            requestDndAccessForVolume();
        }
    }

    /**
     * Does nothing below Android M. If policy access is granted, the slider touch is applied
     * again; otherwise the policy settings open with request code 3.
     */
    public final void requestDndAccessForVolume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = (NotificationManager)
                    getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivityForResult(intent, 3);
            }
            else
                updateVolumeFromTouch();
        }
    }

    /**
     * Same flow as requestDndAccessForVolume, but it retries toggleMute and uses request code 2.
     */
    public final void requestDndAccessForMute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = (NotificationManager)
                    getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivityForResult(intent, 2);
            }
            else
                toggleMute();
        }
    }

    /**
     * Cancels the timer and puts the text, colour, icon and flag back in their no-timer state, so
     * the next timer click opens the picker again.
     */
    public final void resetSleepTimer(){
        cancelTimer(sleepTimer);
        timerText.setText("");
        timerText.setVisibility(View.GONE);
        timerText.setTextColor(getResources().getColor(R.color.overlay_dark_60));
        timerIcon.setBackgroundResource(R.drawable.ic_baseline_timer_off_24);
        sleepTimerActive = false;
    }

    public final void updatePlayState(boolean playing) {
        if (!playing) {
            playButton.setImageResource(R.drawable.ic_play_arrow_black_18dp);
            statusView.setText(getString(R.string.paused));
        } else {
            playButton.setImageResource(R.drawable.ic_pause_black_18dp);
            statusView.setText(getString(R.string.playing));
        }
    }

    /**
     * The private MyPref file, read only for the remove-ads flags.
     */
    public final SharedPreferences getSharedPrefs() {
        return getApplicationContext().getSharedPreferences("MyPref",
                MODE_PRIVATE);
    }

    public boolean getPrefBoolean(String varName){
        return getSharedPrefs().getBoolean(varName, false);
    }

    /**
     * Writes to the default preferences held in prefs; apply saves asynchronously. prefs must not
     * be null, which holds until onDestroy clears it after stopAndClose.
     */
    public final void saveBooleanPref(String name, boolean val){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(name, val);
        edit.apply();
    }

    /**
     * Any exception while showing the toast is swallowed, so a call made while the activity is
     * closing cannot crash it.
     */
    public final void showToast(String message) {
        try {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Confirming resets the sleep timer; the negative button just closes the dialog.
     */
    public final void showDiscardTimerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.discard_sleeping_timer));
        builder.setMessage(R.string.discard_sleeping_timer_details);
        builder.setPositiveButton(R.string.Ok ,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                resetSleepTimer();
            }
        });
        builder.setNegativeButton(R.string.txtNo, null);
        builder.show();
    }

    /**
     * The interval equals the total, so the timer just waits delayMillis ms once before hiding the
     * volume panel.
     */
    public final void startVolumeFadeTimer(final int delayMillis) {
        cancelTimer(volumeFadeTimer);

        volumeFadeTimer = new CountDownTimer(delayMillis, delayMillis) {

            public void onTick(long millisUntilFinished) {

            }

            // Leaves the panel closed and the flag false, the same state as the hiding branch of
            // onSpeakerClick.
            public void onFinish() {
                speakerButton.setImageResource(R.drawable.volume_on);
                speakerLayout.setVisibility(View.GONE);
                updateVolumeUi(audioManager, volumeTrack, volumeThumb);
                speakerToggled = false;
            }
        }.start();
    }

    /**
     * Sends the stop action, returns result code 1, and sets finished before finish() so that
     * onDestroy takes the full release path.
     */
    public final void stopAndClose() {
        sendServiceAction(7, 0);
        setResult(1, new Intent());
        this.finished = true;
        finish();
    }

    /**
     * Splits whole seconds into hours, minutes and seconds. For example, 3725000 ms is 3725 s,
     * shown as 1:02:05, while 95000 ms has no hours and shows as 01:35.
     */
    public final String formatTime(int milliseconds) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        int totalSeconds = milliseconds / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        if (hours > 0)
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        else
            return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * onResume passes the volume track, so touch x positions are relative to the track. Consuming
     * every event keeps the move events coming.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void setupVolumeTouch(final LinearLayout linearlayout) {
        // set touch listener for thumb or track image
        linearlayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchEvent = event;
                try {
                    updateVolumeFromTouch();
                } catch (SecurityException e) {
                    requestDndAccessForVolume();
                }
                //sera invocado varias veces conforme o dedo execute movimento
                return true;
            }

        });
    }

    /**
     * The picker opens at the current hour and minute in 24-hour mode.
     */
    public final void showTimePicker(){

        Calendar calendar = Calendar.getInstance();

        // Create a TimePickerDialog and set it to 24-hour mode
        TimePickerDialog timePicker = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                // Only hour and minute are replaced, so seconds and milliseconds carry over from
                // the moment this calendar was created.
                Calendar datetime = Calendar.getInstance();
                datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                datetime.set(Calendar.MINUTE, minute);
                Calendar now = Calendar.getInstance();
                // A time that has already passed today means that time tomorrow
                if (datetime.before(now)) {
                    // For example, at 23:30 a choice of 06:15 is before now, so it moves to 06:15
                    // the next day, about 6 h 45 min away.
                    datetime.add(Calendar.DAY_OF_MONTH, 1);
                }

                // Milliseconds until the chosen time
                long millisUntil = datetime.getTimeInMillis() - now.getTimeInMillis();
                // Hour and minute are shown without padding, so 6:05 reads as "6 : 5".
                timerText.setText(hourOfDay + " : " + minute);
                timerText.setTextColor(getResources().getColor(R.color.colorAccent));
                timerText.setVisibility(View.VISIBLE);
                timerIcon.setBackgroundResource(R.drawable.ic_baseline_timer_24);
                sleepTimerActive = true;

                // The tick interval is 1000 ms but onTick does nothing; only onFinish acts. A new
                // timer is only set when none is active, because the click handler checks
                // sleepTimerActive.
                sleepTimer = new CountDownTimer(millisUntil, 1000){

                    @Override
                    public void onFinish() {
                        stopAndClose();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                }.start();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        timePicker.setThemeDark(false);
        timePicker.setAccentColor(getResources().getColor(R.color.colorPrimary));

        timePicker.show(getSupportFragmentManager(), "Timepickerdialog");

    }

    /**
     * Places the thumb in proportion to the stream volume. For example, with a 600 px track, a 40
     * px thumb, a maximum of 15 and a volume of 5, x is 560 / 15 × 5 ≈ 186.7.
     */
    public final void updateVolumeUi(AudioManager manager, LinearLayout track, LinearLayout thumb) {
        if (manager == null) {
            manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        float currentVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // place the thumb proportionally to the current volume
        thumb.setX((track.getWidth() - thumb.getWidth()) / maxVolume * currentVolume);
        if (volumeIcon == null) {
            volumeIcon = findViewById(R.id.vol_speaker);
        }
        // The muted icon follows the thumb position, so it also shows when the views have not been
        // measured yet and the computed x is 0.
        if (thumb.getX() == 0) {
            volumeIcon.setImageResource(R.drawable.volume_muted);
            speakerButton.setImageResource(R.drawable.volume_muted);
        }
        else {
            volumeIcon.setImageResource(R.drawable.volume_on);
            if(!speakerToggled)
                speakerButton.setImageResource(R.drawable.volume_on);
            else
                speakerButton.setImageResource(R.drawable.volume_on_green);
        }
    }

    /**
     * Turns the touch into a thumb position centred under the finger and a stream volume. For
     * example, a touch at 200 with a 40 px thumb gives x 180, and with 560 / 15 ≈ 37.33 px per
     * step the volume becomes (int) 4.82 = 4.
     */
    public final void updateVolumeFromTouch() {
        try {
            if (audioManager == null) audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volumePortion = (volumeTrack.getWidth() - volumeThumb.getWidth()) / maxVolume;

            float x = touchEvent.getX() - (volumeThumb.getWidth()/2);

            volumeThumb.setX(x);

            if (volumeThumb.getX() >= 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (volumeThumb.getX() / volumePortion), 0);
            }
            // Past the right end, the thumb is pulled back after the volume has already been set
            // from the unclamped position.
            if (volumeThumb.getX() >= (volumeTrack.getWidth() - volumeThumb.getWidth())) {
                volumeThumb.setX((volumeTrack.getWidth() - volumeThumb.getWidth()));
            }

            // At or left of the start, the thumb is pinned at 0 and the stream is silenced.
            if (volumeThumb.getX() <= 0) {
                volumeThumb.setX(0);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                volumeIcon.setImageResource(R.drawable.volume_muted);
                speakerButton.setImageResource(R.drawable.volume_muted);
            }
            else{
                volumeIcon.setImageResource(R.drawable.volume_on);
                if(!speakerToggled)
                    speakerButton.setImageResource(R.drawable.volume_on);
                else
                    speakerButton.setImageResource(R.drawable.volume_on_green);
            }
        } catch (SecurityException e) {
            // Left to the caller, which asks for notification policy access.
            throw e;
        } catch (Exception ignored) {

        }
    }

}
