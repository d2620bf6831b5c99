/*
 * Runs a screen where the user picks a recitation range and repeat counts, and drives a playback
 * service, c_memorization, by sending it start-service intents. onCreateView inflates the layout
 * and fills the sura, ayah and repeat pickers. It restores the saved choices and registers
 * playerReceiver, which turns the service's local broadcasts (an int status code) into button,
 * icon and text changes. The first play starts and binds the service with the chosen range. Later
 * plays only toggle play/pause, until a stop click or a status 8 broadcast sets playNewMedia
 * again. A custom slider sets the music stream volume, and four seconds after the view appears an
 * interstitial ad is loaded with an ad unit id read from an asset file.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevia.mtabarak.R;
import com.allevia.quran.App;
import com.allevia.quran.QuranSpinner;
import com.allevia.voicerecorder.activities.MainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solravia.data.google.c_memorization;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class MemorizationPlayerFragment extends Fragment {
    public c_memorization playerService;
    public boolean isServiceBound = false;
    /**
     * startAyah and endAyah hold plain ayah numbers starting at 1, set by the ayah pickers and by
     * restoreSelections. suraOffset is added to a sura spinner position to give the sura number
     * sent to the service. currentFile follows the "currentFile" extra of each broadcast.
     */
    public int startAyah, endAyah, suraOffset, currentFile;
    public Button showAdsButton;
    /**
     * isSessionActive is true from a play click until a stop click or a status 3 broadcast.
     * adButtonEnabled starts false and decides whether those same events show the ad button.
     */
    public boolean isSessionActive = false, adButtonEnabled = false;
    public ImageView volumeSpeakerIcon, speakerButton, playButton, prevButton, nextButton, stopButton, homeButton, recordButton, activityStopButton;
    public QuranSpinner startSuraSpinner, endSuraSpinner, repeatVerseSpinner, repeatRangeSpinner;
    public AutoCompleteTextView startAyahView, endAyahView;
    public TextView titleText, statusText, ayaTextView;
    public LinearLayout volumeThumb, volumeTrack, speakerLayout;
    /**
     * Kept in a field so startHideTimer can cancel the previous countdown before starting a new
     * one, and onDestroy can cancel the pending one.
     */
    public CountDownTimer hideTimer;
    public String[] assetFileNames, ayahTexts;
    public SwitchCompat arabicModeSwitch;
    public boolean isArabicNames = false;
    /**
     * The latest touch on the volume track, stored by onVolumeDragged so seekVolumeFromTouch and
     * requestPolicyForDrag can read its x position without a parameter.
     */
    public MotionEvent lastTouchEvent;
    public SharedPreferences preferences;
    public View rootView;
    public ArrayAdapter<CharSequence> endAyahAdapter;
    public Typeface tltTypeface, naskhTypeface;
    /**
     * True means the next play click must send the whole range as PLAY_NEW_MEDIA.
     * sendServiceAction clears it, and a stop click or a status 8 broadcast sets it again.
     */
    public Boolean playNewMedia = true;
    public boolean volumePanelOpen = false, firstResume = true;
    /**
     * Static, so every instance shares one manager. onDestroy sets it to null, and toggleMute and
     * seekVolumeFromTouch fetch it again when they find it null.
     */
    public static AudioManager audioManager;
    /**
     * Static and reassigned by every formatNumber call, so it always holds the format of the most
     * recent call.
     */
    public static NumberFormat numberFormat;
    public InterstitialAd interstitialAd;
    /**
     * Empty until readConfig fills it from the asset file; prepareAdsUnit replaces it with a fixed
     * id when it is empty or fails the prefix check.
     */
    public String adUnitId = "";
    public int retryCount = 4;

    /**
     * The framework recreates fragments through a public no-argument constructor, so state comes
     * from preferences and the activity intent, never from constructor arguments.
     */
    public MemorizationPlayerFragment() {}

    /**
     * Returns getActivity(), which is null while the fragment is not attached to an activity.
     */
    public final FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public static MemorizationPlayerFragment newInstance() {
        return new MemorizationPlayerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied before inflating so the layout and strings load in the chosen
        // language. applyLocale reads the preference on its own because preferences is only
        // assigned two lines later.
        applyLocale(getLifecycleActivity(), true);
        rootView = inflater.inflate(R.layout.memorization_playerdialog, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getLifecycleActivity());
        // bindViews must run before everything below, since restoreArabicMode, applyArabicLayout
        // and the adapter setup all use the view fields it fills.
        bindViews();
        restoreArabicMode();
        applyArabicLayout();
        tltTypeface = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/tlt2.ttf");
        ayahTexts = getResources().getStringArray(R.array.ayah_txt);

        // Both ayah adapters start empty; the sura spinner listeners installed by setupSpinners
        // fill them with the ayah numbers of whichever sura is selected.
        ArrayAdapter<CharSequence> startAyahAdapter = createAyahAdapter(getLifecycleActivity(), startAyahView);
        endAyahAdapter = createAyahAdapter(getLifecycleActivity(), endAyahView);
        setupSpinners(getLifecycleActivity(), startAyahAdapter, endAyahAdapter);

        String[] repeatValues = getResources().getStringArray(R.array.repeatValues);
        // Each repeat count string is parsed and replaced in place with its formatNumber text, so
        // the counts show in the number format of the chosen language. sendServiceAction later
        // parses the selected text back into an int.
        for (int i = 0, n = repeatValues.length; i < n; i++) {
            repeatValues[i] = formatNumber(Integer.parseInt(repeatValues[i]));
        }
        ArrayAdapter<CharSequence> repeatRangeAdapter = new ArrayAdapter<CharSequence>(getLifecycleActivity(), R.layout.sherlock_spinner_item, repeatValues);
        repeatRangeAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        repeatRangeSpinner.setAdapter(repeatRangeAdapter);
        ArrayAdapter<CharSequence> repeatVerseAdapter = new ArrayAdapter<CharSequence>(getLifecycleActivity(), R.layout.sherlock_spinner_item, repeatValues);
        repeatVerseAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        repeatVerseSpinner.setAdapter(repeatVerseAdapter);

        try {
            // AssetManager.list returns the names directly under the med asset folder. The offset
            // read below needs this list to hold at least one name.
            assetFileNames = getLifecycleActivity().getAssets().list("med");// loaded from asset folder
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The first three characters of the first returned asset name become the sura number for
        // spinner position 0. For a name starting "012", suraOffset is 12, and position 3 maps to
        // sura 15.
        suraOffset = Integer.parseInt(assetFileNames[0].substring(0, 3)); // get file offset

        // Defaults to 1 when the hosting activity's intent carries no STREAM1 extra; each
        // broadcast that carries the extra overwrites it.
        currentFile = getLifecycleActivity().getIntent().getIntExtra("STREAM1", 1);

        // Registered here and unregistered in onDestroy, so status broadcasts reach the fragment
        // between those two points.
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(
                playerReceiver, new IntentFilter("from_memorization_service_to_activity"));

        // These run last because the listeners, the volume setup and the restored selections all
        // use the adapters, the offset and the preferences prepared above.
        setupListeners();
        setupVolume();
        restoreSelections();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ad setup is delayed four seconds on the main thread, and it returns early if the
        // view has no context by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Context context = view.getContext();
                if(context == null)
                    return;
                // prepareAdsUnit runs first so adUnitId is set before loadInterstitialAd uses it;
                // App.shouldLoadAds decides whether any load happens at all.
                prepareAdsUnit(context);
                if(App.shouldLoadAds(context))
                    loadInterstitialAd(context);
            }
        }, 4000);
    }

    private void onRecordClicked(View v){
        // Opens the recorder activity; bindViews and the reset paths make the record button
        // visible only on Lollipop and later.
        startActivity(new Intent(getLifecycleActivity(), MainActivity.class));
    }

    /**
     * The status codes from the service work as follows. 0 and 2 mark playing, and 2 also shows
     * the ayah_txt entry at current_index. 1 marks paused. 3 ends the session and may show the ad
     * button. 4 and 7 show a toast. 5 shows a failure title. 6 relaunches the app and exits the
     * process. 8 resets the controls the way a stop click does, but sends no stop. Any other code
     * only updates currentFile.
     */
    public final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("service_type_memorization", 0);
            // Keeps the previous value when the broadcast carries no currentFile extra.
            currentFile = intent.getIntExtra("currentFile", currentFile);
            if (status == 0) {
                updatePlayPauseIcon(true);
                stopButton.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            } else if (status == 1) {
                updatePlayPauseIcon(false);
            } else if (status == 2) {
                updatePlayPauseIcon(true);
                ayaTextView.setText(ayahTexts[intent.getIntExtra("current_index", 0)]);
            } else if (status == 3) {
                if(adButtonEnabled)
                    showAdsButton.setVisibility(View.VISIBLE);
                isSessionActive = false;
                updatePlayPauseIcon(false);
            } else if (status == 4) {
                showToast(getString(R.string.headsetUnPlugged));
            } else if (status == 5) {//failed to play
                titleText.setText(getString(R.string.text_reading_failed));
            } else if (status == 6) {// restart the app
                // The launch activity is started as a fresh task before the process exits, so the
                // app comes back in a new process.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(Intent.makeRestartActivityTask(launchIntent.getComponent()));
                Runtime.getRuntime().exit(0);
            } else if (status == 7) {
                showToast(getString(R.string.active_call));
                updatePlayPauseIcon(false);
            } else if (status == 8) {
                // Same reset as onStopClicked, without sending a stop action, since this status
                // arrives from the service itself.
                playNewMedia = true;
                updatePlayPauseIcon(false);
                startSuraSpinner.setEnabled(true);
                endSuraSpinner.setEnabled(true);
                repeatVerseSpinner.setEnabled(true);
                repeatRangeSpinner.setEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    recordButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                ayaTextView.setText("");
            }
        }
    };

    private void onVolumeToggle(View v) {
        // volumePanelOpen follows the visibility of speakerLayout: it is true while the panel is
        // open.
        if (volumePanelOpen) {
            speakerButton.setImageResource(R.drawable.volume_on);
            speakerLayout.setVisibility(View.GONE);
        } else {
            speakerButton.setImageResource(R.drawable.volume_on_green);
            speakerLayout.setVisibility(View.VISIBLE);
        }
        volumePanelOpen = !volumePanelOpen;
        // Redraws the thumb and icons so the speaker button carries the green image exactly while
        // the panel is open.
        updateVolumeView(audioManager,volumeTrack,volumeThumb);
    }

    private void onStopClicked(View v) {
        // Resets the screen for a new range. With playNewMedia true, the next play sends
        // PLAY_NEW_MEDIA with the current picks. The spinners are unlocked again, and the stop
        // action (4) goes to the service.
        isSessionActive = false;
        if(adButtonEnabled)
            showAdsButton.setVisibility(View.VISIBLE);
        playNewMedia = true;
        updatePlayPauseIcon(false);
        startSuraSpinner.setEnabled(true);
        endSuraSpinner.setEnabled(true);
        repeatVerseSpinner.setEnabled(true);
        repeatRangeSpinner.setEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            recordButton.setVisibility(View.VISIBLE);
        sendServiceAction(4);
        stopButton.setVisibility(View.GONE);
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        ayaTextView.setText("");
    }

    /**
     * Saving first keeps the preferences equal to the range that sendServiceAction(3) sends. The
     * sura and repeat spinners stay disabled until a stop click or a status 8 broadcast, so the
     * range sent cannot change during a session.
     */
    private void onPlayClicked(View v) {
        showAdsButton.setVisibility(View.GONE);
        isSessionActive = true;
        saveSelectionsToPrefs();
        sendServiceAction(3);
        startSuraSpinner.setEnabled(false);
        endSuraSpinner.setEnabled(false);
        repeatVerseSpinner.setEnabled(false);
        repeatRangeSpinner.setEnabled(false);
        recordButton.setVisibility(View.GONE);
    }

    private void onPreviousClicked(View v) {
        // The buttons are disabled and enabled again within this one call, around sending the
        // previous action (1).
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        sendServiceAction(1);
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
    }

    private void onNextClicked(View v) {
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        sendServiceAction(0);
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
    }

    private void onHomeClicked(View v) {
        // Takes the user to the home screen without finishing the activity or stopping the
        // service, so playback can carry on behind it.
        showToast(getString(R.string.background));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getLifecycleActivity().startActivity(intent);
    }

    /**
     * Returning false leaves the down event unconsumed, so the icon gets no further events of that
     * gesture and each touch toggles only once. If changing the volume throws SecurityException,
     * the policy request path takes over.
     */
    private boolean onVolumeTouch(View view, MotionEvent motionEvent) {
        //Check if we have permissions -
        //If we don't start the request activity
        try {
            toggleMute();
        } catch (SecurityException se){
            requestPolicyForMute();
        }
        return false;
    }

    /** Lets the user drag on the volume track to set the volume. */
    @SuppressLint("ClickableViewAccessibility")
    public final void attachVolumeTouch(LinearLayout  volume_track) {
        // Attached once from onResume; every event on the track then goes to onVolumeDragged.
        volume_track.setOnTouchListener((view, motionEvent) -> onVolumeDragged(view, motionEvent)
        );
    }

    /**Handle the actual dragging*/
    private boolean onVolumeDragged(View v, MotionEvent event) {
        // Returning true keeps move events coming so the thumb follows the finger. The event is
        // stored first because seekVolumeFromTouch reads it from the field.
        lastTouchEvent = event;
        //Check the permissions - See if we can do this..
        //If not, request them
        try {
            seekVolumeFromTouch();
        } catch (SecurityException se){
            requestPolicyForDrag();
        }
        return true;
    }

    /**Requests notification policy access, then toggles the mute*/
    public final void requestPolicyForMute() {
        //Before Marshmallow there are no policies to request
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        //You need to be granted notification permission to accesss this at all
        final NotificationManager nm = (NotificationManager) getLifecycleActivity().getSystemService
                (Context.NOTIFICATION_SERVICE);
        if(nm.isNotificationPolicyAccessGranted()) {
            //We have permission - Continue with change
            toggleMute();
        } else {
            //Request permission
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            // Request code 2 marks this as the mute request; requestPolicyForDrag uses 3 for the
            // drag request.
            startActivityForResult(intent, 2);
        }
    }

    /**Requests notification policy access, then sets the volume from the touch*/
    public final void requestPolicyForDrag() {
        //Before Marshmallow there are no policies to request
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        //You need to be granted notification permission to accesss this at all
        final NotificationManager nm = (NotificationManager) getLifecycleActivity().getSystemService
                (Context.NOTIFICATION_SERVICE);
        if(nm.isNotificationPolicyAccessGranted()) {
            //We have permission - Continue with change
            seekVolumeFromTouch();
        } else {
            //Request
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            // Request code 3 marks this as the drag request, separate from the mute request's 2.
            startActivityForResult(intent, 3);
        }
    }

    /**Toggles the music stream between muted and maximum volume*/
    public final void toggleMute() {
        // onDestroy may have set the static manager to null, so it is fetched again here. Any
        // volume above zero goes to zero, and zero goes to the stream maximum: with a maximum of
        // 15, a volume of 0 becomes 15 and 4 becomes 0.
        if(audioManager == null) audioManager = (AudioManager) getLifecycleActivity().getSystemService(Context.AUDIO_SERVICE);
        //Check if muted
        if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            // get the max volume
            final int max_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Set volume to max.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max_volume, 0);
        } else {
            // Set volume to 0.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }

        // Moves the thumb to match the new volume, for example to the far end of the track after
        // unmuting.
        updateVolumeView(audioManager,volumeTrack,volumeThumb);
    }

    /**
     * Helper method to commit an int preference change
     */
    public final void commitIntPreference(String key, Integer value) {
        // commit writes synchronously and returns only after the write finishes;
        // saveSelectionsToPrefs calls this six times in a row.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Helper method to apply a Boolean preference change
     */
    public final void applyBooleanPreference(String key, boolean value) {
        // apply, unlike commitIntPreference's commit, queues the write and returns at once.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Stores spinner positions rather than sura numbers so that restoreSelections can reselect the
     * same rows; the repeat choices are stored as positions too.
     */
    public final void saveSelectionsToPrefs() {
        commitIntPreference("start_sura", startSuraSpinner.getSelectedItemPosition());
        commitIntPreference("start_aya", startAyah);
        commitIntPreference("end_sura", endSuraSpinner.getSelectedItemPosition());
        commitIntPreference("end_aya", endAyah);
        commitIntPreference("repeat_aya", repeatVerseSpinner.getSelectedItemPosition());
        commitIntPreference("repeat_group", repeatRangeSpinner.getSelectedItemPosition());
    }

    public final void applyArabicLayout() {
        //this is to make arabic mode switch hidden for arabic users
        Resources systemRes = Resources.getSystem();
        String lang = systemRes.getConfiguration().locale.getLanguage();
        // The check reads the device-wide system locale, not the app's configuration, so the
        // switch stays visible on a device set to another language even when the app itself is in
        // Arabic.
        if (lang.toLowerCase().contains("ar") || lang.toLowerCase().contains("fa")) {
            LinearLayout arabic_mode_layout = rootView.findViewById(R.id.arabic_mode_layout);
            arabic_mode_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Setting the switch here fires no listener, because setupListeners attaches its listener
     * later; restoring the saved state therefore does not trigger the restart path.
     */
    public final void restoreArabicMode() {
        isArabicNames = preferences.getBoolean("isArabicNames", false);
        arabicModeSwitch.setChecked(isArabicNames);
    }

    public final void restoreSelections() {
        // Restoring a position queues each spinner's onItemSelected, and the sura listeners answer
        // it by refilling the ayah adapters for the restored suras.
        startSuraSpinner.setSelection(preferences.getInt("start_sura", 0), false);
        endSuraSpinner.setSelection(preferences.getInt("end_sura", 0), false);
        repeatVerseSpinner.setSelection(preferences.getInt("repeat_aya", 0), false);
        repeatRangeSpinner.setSelection(preferences.getInt("repeat_group", 0), false);
        // The ayah values are written one second later, after the sura listeners have refilled the
        // adapters and done their clamping, so the saved ayahs are not overwritten by that pass.
        new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The empty catch also covers the timer firing after onDestroy has set preferences
                // to null.
                try {
                    startAyahView.setText(String.valueOf(formatNumber(preferences.getInt("start_aya", 1))), false);
                    startAyah = preferences.getInt("start_aya", 1);
                    endAyahView.setText(String.valueOf(formatNumber(preferences.getInt("end_aya", 1))), false);
                    endAyah = preferences.getInt("end_aya", 1);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Actions: 3 is play (a new range, or play/pause), 4 stop, 5 status update, 0 next, 1 previous
     * and 7 stop-self; any other value does nothing. Each branch first calls startService. If that
     * throws, API 26 and later post startForegroundService to the main looper, and older versions
     * retry startService, or call stopService for action 7.
     */
    public final void sendServiceAction(int action) {
        Intent intent = new Intent(getLifecycleActivity(), c_memorization.class);
        switch (action) {
            case 3:
                intent.setAction("com.allevia.quran.ACTION_PLAY_PAUSE");
                stopButton.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                // newMediaIntent carries the range for the not-yet-bound path. The sura extras are
                // spinner position plus suraOffset, and the repeat extras are parsed from the text
                // of the selected spinner rows.
                Intent newMediaIntent = new Intent(getLifecycleActivity(), c_memorization.class);
                newMediaIntent.putExtra("start_sura", startSuraSpinner.getSelectedItemPosition() + suraOffset);
                newMediaIntent.putExtra("start_aya", startAyah);
                newMediaIntent.putExtra("end_sura", endSuraSpinner.getSelectedItemPosition() + suraOffset);
                newMediaIntent.putExtra("end_aya", endAyah);
                newMediaIntent.putExtra("repeat_aya", Integer.parseInt(repeatVerseSpinner.getSelectedItem().toString()));
                newMediaIntent.putExtra("repeat_group", Integer.parseInt(repeatRangeSpinner.getSelectedItem().toString()));
                // When bound and playNewMedia is set, the intent switches to PLAY_NEW_MEDIA with
                // the full range and the flag is cleared. Later clicks then send only
                // ACTION_PLAY_PAUSE until a stop click or a status 8 broadcast sets the flag
                // again.
                if (isServiceBound) {
                    if (playNewMedia) {
                        playNewMedia = false;
                        intent.setAction("PLAY_NEW_MEDIA");
                        intent.putExtra("start_sura", startSuraSpinner.getSelectedItemPosition() + suraOffset);
                        intent.putExtra("start_aya", startAyah);
                        intent.putExtra("end_sura", endSuraSpinner.getSelectedItemPosition() + suraOffset);
                        intent.putExtra("end_aya", endAyah);
                        intent.putExtra("repeat_aya", Integer.parseInt(repeatVerseSpinner.getSelectedItem().toString()));
                        intent.putExtra("repeat_group", Integer.parseInt(repeatRangeSpinner.getSelectedItem().toString()));
                    }
                    try {
                        getLifecycleActivity().startService(intent);
                    } catch (Exception ex) {
                        // On API 26 and later, startService throws IllegalStateException while the
                        // app is in the background, and that is the case this fallback handles.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            //foreground service must call startForeground within allotted time
                            new Handler(Looper.getMainLooper()).post(() -> getLifecycleActivity().startForegroundService(intent));
                        } else {
                            getLifecycleActivity().startService(intent);
                        }
                    }
                } else {
                    // Not bound yet: the service is started with PLAY_NEW_MEDIA and bound.
                    // isServiceBound turns true only when onServiceConnected runs later, so
                    // another click before then takes this same branch again.
                    playNewMedia =false;
                    newMediaIntent.setAction("PLAY_NEW_MEDIA");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //foreground service must call startForeground within allotted time
                        new Handler(Looper.getMainLooper()).post(() -> getLifecycleActivity().startForegroundService(newMediaIntent));
                    } else {
                        getLifecycleActivity().startService(newMediaIntent);
                    }
                    getLifecycleActivity().bindService(newMediaIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
                return;
            case 4:
                intent.setAction("com.allevia.quran.ACTION_STOP");
                try {
                    getLifecycleActivity().startService(intent);
                } catch (Exception ex) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //foreground service must call startForeground within allotted time
                        new Handler(Looper.getMainLooper()).post(() -> getLifecycleActivity().startForegroundService(intent));
                    } else {
                        getLifecycleActivity().startService(intent);
                    }
                }
                return;
            case 5:
                intent.setAction("com.allevia.quran.ACTION_STATUS_UPDATE");
                try {
                    getLifecycleActivity().startService(intent);
                } catch (Exception ex) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //foreground service must call startForeground within allotted time
                        new Handler(Looper.getMainLooper()).post(() -> getLifecycleActivity().startForegroundService(intent));
                    } else {
                        getLifecycleActivity().startService(intent);
                    }
                }
                return;
            case 0:
                intent.setAction("com.allevia.quran.ACTION_NEXT");
                try {
                    getLifecycleActivity().startService(intent);
                } catch (Exception ex) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //foreground service must call startForeground within allotted time
                        new Handler(Looper.getMainLooper()).post(() -> getLifecycleActivity().startForegroundService(intent));
                    } else {
                        getLifecycleActivity().startService(intent);
                    }
                }
                return;
            case 1:
                intent.setAction("com.allevia.quran.ACTION_PREVIOUS");
                try {
                    getLifecycleActivity().startService(intent);
                } catch (Exception ex) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //foreground service must call startForeground within allotted time
                        new Handler(Looper.getMainLooper()).post(() -> getLifecycleActivity().startForegroundService(intent));
                    } else {
                        getLifecycleActivity().startService(intent);
                    }
                }
                return;
            case 7:
                intent.setAction("com.allevia.quran.ACTION_STOP_SELF");
                try {
                    getLifecycleActivity().startService(intent);
                } catch (Exception ex) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //foreground service must call startForeground within allotted time
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (intent != null)
                                    getContext().startForegroundService(intent);
                            }
                        });
                    } else {
                        // Below API 26 the fallback for action 7 stops the service directly
                        // instead of delivering the stop-self action.
                        getContext().stopService(intent);
                    }
                }
                return;
            default:
                break;
        }
    }

    public final ArrayAdapter<CharSequence> createAyahAdapter(Context c, AutoCompleteTextView ayahView) {
        // The adapter starts empty and is attached to the view here, so the sura listeners' later
        // clear and add calls change that view's dropdown in place.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(c, R.layout.sherlock_spinner_item);
        adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        ayahView.setAdapter(adapter);
        return adapter;
    }

    public final void setupSpinners(Context c, ArrayAdapter<CharSequence> startAyahAdapter, ArrayAdapter<CharSequence> endAyahAdapter) {
        String[] suras = c.getResources().getStringArray(R.array.sura_names);
        // Only 11 names are offered, at array indexes 66 to 76. Spinner position p shows suras[66
        // + p], while the service receives p + suraOffset.
        String[] subset = Arrays.copyOfRange(suras, 66, 77);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(c, R.layout.sherlock_spinner_item, subset);
        adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        startSuraSpinner.setAdapter(adapter);
        // Both spinners share one adapter, so their positions index the same 11 names.
        endSuraSpinner.setAdapter(adapter);
        startSuraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getChildAt(0) can return null before the spinner has laid out its selected view;
                // the empty catch covers that for the typeface and color.
                try {
                    ((TextView) parent.getChildAt(0)).setTypeface(tltTypeface);
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.sura_color));
                } catch (Exception ex) {
                }
                if (isArabicNames)
                    ((TextView) parent.getChildAt(0)).setTextSize(19);
                // Positions are 0 to 10 here, so with suraOffset the lookup takes the same sura
                // number that sendServiceAction sends, inside 1 to 114, and never returns -1.
                int sura_num = position + suraOffset;
                int ayahCount = getSuraAyahCount(sura_num);

                // Builds labels 1 to ayahCount in the current number format; a sura of 7 ayahs
                // gives the labels for 1 through 7.
                String[] item = new String[ayahCount];
                for (int i = 0; i < ayahCount; i++) {
                    item[i] = formatNumber(i + 1);
                }
                startAyahAdapter.clear();
                for (int j = 0; j < item.length; j++)
                    startAyahAdapter.add(item[j]);
                //synchronize startsura and endsura spinners
                int startBeforeChange = startSuraSpinner.getSelectedItemPosition();
                int endBeforeChange = endSuraSpinner.getSelectedItemPosition();
                if (endBeforeChange < startBeforeChange) {
                    endSuraSpinner.setSelection(startSuraSpinner.getSelectedItemPosition(), false);
                    if (startAyah > endAyah) {
                        startAyah = endAyah;
                        startAyahView.setText(String.valueOf(endAyah), false);
                    }
                } else if (endSuraSpinner.getSelectedItemPosition() == startSuraSpinner.getSelectedItemPosition()) {
                    //sura is same
                    if (startAyah > endAyah) {
                        startAyah = endAyah;
                        startAyahView.setText(String.valueOf(endAyah), false);
                    }
                }
                // Keeps startAyah inside the new sura: an earlier 40 becomes 30 when the newly
                // selected sura has 30 ayahs.
                if (startAyah > startAyahAdapter.getCount()) {
                    startAyah = ayahCount;
                    startAyahView.setText(String.valueOf(ayahCount), false);// assign total aya
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        endSuraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.sura_color));
                    ((TextView) parent.getChildAt(0)).setTypeface(tltTypeface);
                } catch (Exception ex) {
                }
                if (isArabicNames)
                    ((TextView) parent.getChildAt(0)).setTextSize(19);
                //Get number of ayah per sura
                int end_sura_num = position + suraOffset;
                int ayahCount = getSuraAyahCount(end_sura_num);
                String[] item = new String[ayahCount];
                for (int i = 0; i < ayahCount; i++) {
                    item[i] = formatNumber(i + 1);
                }
                endAyahAdapter.clear();
                for (int j = 0; j < item.length; j++)
                    endAyahAdapter.add(item[j]);

                //synchronize startsura and endsura spinners
                int endBeforeChange = endSuraSpinner.getSelectedItemPosition();
                endSuraSpinner.setSelection(endBeforeChange);
                // This mirrors the start listener. An end sura before the start moves the start
                // spinner to the end's position, and within one sura endAyah is raised to
                // startAyah, so start 9 with end 5 gives end 9.
                int startBeforeChange = startSuraSpinner.getSelectedItemPosition();

                if (endSuraSpinner.getSelectedItemPosition() < startBeforeChange) {
                    startSuraSpinner.setSelection(endBeforeChange, false);
                    if (startAyah > endAyah) {
                        endAyah = startAyah;
                        endAyahView.setText(String.valueOf(startAyah), false);
                    }
                } else if (endSuraSpinner.getSelectedItemPosition() == startSuraSpinner.getSelectedItemPosition()) {
                    //same sura
                    if (startAyah > endAyah) {
                        endAyah = startAyah;
                        endAyahView.setText(String.valueOf(startAyah), false);
                    }
                }
                // Clamps endAyah to the selected sura's ayah count in the same way as the start
                // listener.
                if (endAyah > endAyahAdapter.getCount()) {
                    endAyah = ayahCount;
                    endAyahView.setText(String.valueOf(ayahCount), false);// assign total aya
                }

            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        endAyahView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked label is parsed back into an int. When both spinners show the same
                // sura, a start ayah above this end is lowered to it.
                endAyah = Integer.parseInt(parent.getItemAtPosition(position).toString());
                //synchronize startsura and endsura spinners
                if (endSuraSpinner.getSelectedItemPosition() == startSuraSpinner.getSelectedItemPosition())
                {
                    if (startAyah > endAyah) {
                        startAyah = endAyah;
                        startAyahView.setText(String.valueOf(endAyah), false);
                    }
                }
            }
        });

        startAyahView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked label is parsed back into an int. When both spinners show the same
                // sura, an end ayah below this start is raised to it, and the tapped row's text
                // turns red.
                startAyah = Integer.parseInt(parent.getItemAtPosition(position).toString());
                //synchronize startsura and endsura spinners
                 if (endSuraSpinner.getSelectedItemPosition() == startSuraSpinner.getSelectedItemPosition())
                {
                    if (startAyah > endAyah) {
                        endAyah = startAyah;
                        endAyahView.setText(String.valueOf(startAyah), false);
                    }
                }
                ((TextView) view).setTextColor(Color.RED);//always red
            }
        });
    }

    public final void bindViews() {
        // Every later step reads these fields. The record button is made visible here only on
        // Lollipop and later, the same condition the reset paths use.
        showAdsButton = rootView.findViewById(R.id.show_ads);
        startAyahView = rootView.findViewById(R.id.autoCompleteStartAyah);
        endAyahView = rootView.findViewById(R.id.autoCompleteEndAyah);
        startSuraSpinner = rootView.findViewById(R.id.start_sura_spinner);
        endSuraSpinner = rootView.findViewById(R.id.end_sura_spinner);
        repeatVerseSpinner = rootView.findViewById(R.id.repeat_verse_spinner);
        repeatRangeSpinner = rootView.findViewById(R.id.repeat_range_spinner);
        volumeSpeakerIcon = rootView.findViewById(R.id.vol_speaker);
        playButton = rootView.findViewById(R.id.btnplay);
        prevButton = rootView.findViewById(R.id.btnprev);
        nextButton = rootView.findViewById(R.id.btnnext);
        stopButton = rootView.findViewById(R.id.btnstop);
        homeButton = rootView.findViewById(R.id.btnhome);
        recordButton = rootView.findViewById(R.id.btnrecord);
        speakerButton = rootView.findViewById(R.id.btspeaker);
        titleText = rootView.findViewById(R.id.title);
        statusText = rootView.findViewById(R.id.ld);
        speakerLayout = rootView.findViewById(R.id.speaker_layout);
        volumeTrack = rootView.findViewById(R.id.linearLayout_t);
        volumeTrack.setVisibility(View.VISIBLE);
        volumeThumb = rootView.findViewById(R.id.button_t);
        arabicModeSwitch = rootView.findViewById(R.id.arabic_mode);
        ayaTextView = rootView.findViewById(R.id.aya_txt);
        // If the naskh font fails to load, the error is ignored and the ayah text keeps its
        // default typeface.
        try {
            naskhTypeface = Typeface.createFromAsset(getLifecycleActivity().getAssets(), "fonts/naskh.ttf");
            ayaTextView.setTypeface(naskhTypeface);
        } catch (Exception ex) {
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            recordButton.setVisibility(View.VISIBLE);
    }

    public final void setupListeners() {
        showAdsButton.setOnClickListener( (v)-> onShowAdsClicked( v ));
        playButton.setOnClickListener((v)-> onPlayClicked( v ));
        prevButton.setOnClickListener((v)-> onNextClicked( v ));
        homeButton.setOnClickListener((v)-> onHomeClicked( v ));
        recordButton.setOnClickListener((v)-> onRecordClicked( v ));
        speakerButton.setOnClickListener((v)-> onVolumeToggle( v ));
        nextButton.setOnClickListener((v)-> onPreviousClicked( v ));
        stopButton.setOnClickListener((v)-> onStopClicked( v ));
        // Toggling the language switch first stops playback by clicking the stop button, then
        // saves the choice and the current selections and sets tab_layout to 1. It then applies
        // the new locale and restarts the activity with its own intent, so everything is inflated
        // again in that locale.
        arabicModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isArabicNames = isChecked;
                applyBooleanPreference("isArabicNames", isChecked);
                stopButton.performClick();
                commitIntPreference("tab_layout", 1);
                saveSelectionsToPrefs();
                applyLocale(getLifecycleActivity(), true);
                final Intent intent = getLifecycleActivity().getIntent();
                getLifecycleActivity().finish();
                startActivity(intent);
            }
        });
    }

    /**Seek to the place dragged to */
    public final void seekVolumeFromTouch() {
        // Example with a 300 px track, a 40 px thumb and a maximum of 15: the span is 260. A touch
        // at x 150 puts the thumb at 130, giving step 130 / (260 / 15) = 7.5, stored as 7. A thumb
        // past the span is clamped to 260. At or below 0 the thumb goes to 0, the volume goes to 0
        // and the muted icons show.
        try {
            //Get max volume
            if(audioManager == null)audioManager = (AudioManager) getLifecycleActivity().getSystemService(Context.AUDIO_SERVICE);
            final float max_vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            final float volume_track_width = volumeTrack.getWidth() - volumeThumb.getWidth();
            volumeThumb.setX(lastTouchEvent.getX() - volumeThumb.getWidth() / 2);
            if (volumeThumb.getX() >= 0) {
                float volumeStep = volumeThumb.getX() / (volume_track_width / max_vol);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volumeStep, 0);
            }
            if (volumeThumb.getX() >= volume_track_width) {
                volumeThumb.setX(volume_track_width);
            }
            if (volumeThumb.getX() <= 0) {
                volumeThumb.setX(0);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                volumeSpeakerIcon.setImageResource(R.drawable.volume_muted);
                speakerButton.setImageResource(R.drawable.volume_muted);
            } else {
                volumeSpeakerIcon.setImageResource(R.drawable.volume_on);
                if (!volumePanelOpen)
                    speakerButton.setImageResource(R.drawable.volume_on);
                else
                    speakerButton.setImageResource(R.drawable.volume_on_green);
            }
        }
        catch (Exception ex){}
    }

    /**Set's the current values for the volume slider*/
    public final void updateVolumeView(AudioManager audioManager,LinearLayout volume_track,LinearLayout volume_thumb) {
        // A null argument is replaced by a local lookup, and the static field is left as it is.
        if(audioManager == null)audioManager = (AudioManager) getLifecycleActivity().getSystemService(Context.AUDIO_SERVICE);
        //Get current volume
        final float current_vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final float max_vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Thumb x is (track width − thumb width) / max × current: with 300, 40, a maximum of 15
        // and volume 5, x = 260 / 15 × 5 ≈ 86.7. Only volume 0 puts the thumb exactly at 0, which
        // shows the muted icons.
        volume_thumb.setX((((float)volume_track.getWidth() - (float)volume_thumb.getWidth() )/max_vol)*current_vol);
        if(volumeSpeakerIcon == null)volumeSpeakerIcon = (ImageView) rootView.findViewById(R.id.vol_speaker);
        if (volume_thumb.getX() == 0) {
            volumeSpeakerIcon.setImageResource(R.drawable.volume_muted);
            speakerButton.setImageResource(R.drawable.volume_muted);
        } else {
            volumeSpeakerIcon.setImageResource(R.drawable.volume_on);
            if (!volumePanelOpen)
                speakerButton.setImageResource(R.drawable.volume_on);
            else
                speakerButton.setImageResource(R.drawable.volume_on_green);
        }
    }

    public final void setupVolume() {
        // Assigns the static manager and arms the hide timer, so the volume panel closes three
        // seconds after the view is created unless the timer is restarted.
        volumeSpeakerIcon.setOnTouchListener((v, event) -> onVolumeTouch(v, event));
        audioManager = (AudioManager) getLifecycleActivity().getSystemService(Context.AUDIO_SERVICE);
        startHideTimer(3000);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Finds the first view with the btnstop id anywhere in the activity's view tree.
        activityStopButton = getLifecycleActivity().findViewById(R.id.btnstop);
    }

    public final void cancelTimer(CountDownTimer timer){
        // The null check lets startHideTimer and onDestroy call this before any timer exists.
        if(timer != null){
            timer.cancel();
        }
    }

    /**Start a timer for hiding the volume seek*/
    public final void startHideTimer(int millis) {
        cancelTimer(hideTimer);
        // With the interval equal to the duration, onFinish runs once after "millis". It closes
        // the volume panel and resets volumePanelOpen to match. Calling this again cancels the
        // previous timer first.
        hideTimer = new CountDownTimer(millis, millis) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                speakerButton.setImageResource(R.drawable.volume_on);
                speakerLayout.setVisibility(View.GONE);
                updateVolumeView(audioManager,volumeTrack,volumeThumb);
                volumePanelOpen = false;
            }
        }.start();
    }

    public final String formatNumber(int num) {
        // Uses the Arabic locale when isArabicNames is set and the default locale otherwise.
        // getIntegerInstance rounds to a whole number and may add grouping separators, so 1234 can
        // come out as "1,234" in an English locale.
        Locale locale = Locale.getDefault();
        if (isArabicNames)
            numberFormat = NumberFormat.getIntegerInstance(new Locale("ar"));
        else
            numberFormat = DecimalFormat.getIntegerInstance(locale);
        return numberFormat.format(num);
    }

    public final void updatePlayPauseIcon(boolean isPlay) {
        Context context;
        // requireActivity and requireContext throw IllegalStateException when the fragment is
        // detached; the catch then leaves the status text unchanged while the play icon still
        // changes.
        if (!isPlay) {
            playButton.setImageResource(R.drawable.ic_play_arrow_black_18dp);
            try {
                context = requireActivity();
                statusText.setText(context.getString(R.string.paused));
            } catch (Exception ignored) {
            }
        } else {
            playButton.setImageResource(R.drawable.ic_pause_black_18dp);
            try {
                context = requireContext();
                statusText.setText(context.getString(R.string.playing));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Binding is asynchronous: isServiceBound turns true only in onServiceConnected.
     * sendServiceAction checks it to choose between starting and binding with the range, or
     * sending plain actions.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            //bound to the service.
            c_memorization.LocalBinder binder = (c_memorization.LocalBinder) service;
            // The cast works because the bound service returns its LocalBinder to this
            // same-process client.
            playerService = binder.getService();
            isServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            isServiceBound = false;
        }
    };

    @Override
    public void onResume() {
        // App.markResumed runs before super.onResume. The drag listener on the volume track is
        // attached only on the first resume, so later resumes do not attach it again.
        App.markResumed();
        super.onResume();
        if(firstResume) {
            firstResume = false;
            attachVolumeTouch(volumeTrack);
        }
    }

    @Override
    public void onDestroy() {
        // When bound, the stop-self action goes out before unbinding. The selections are saved
        // while the spinners still exist, and only then are the listeners, views and the static
        // audio manager cleared. An IllegalStateException from super.onDestroy is printed, not
        // rethrown.
        if (isServiceBound) {
            sendServiceAction(7);
            getLifecycleActivity().unbindService(serviceConnection);
        }
        saveSelectionsToPrefs();
        App.markPaused();
        cancelTimer(hideTimer);
        playButton.setOnClickListener(null);
        prevButton.setOnClickListener(null);
        nextButton.setOnClickListener(null);
        playButton = null;
        prevButton = null;
        nextButton = null;
        statusText = null;
        titleText = null;
        try {
            LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(playerReceiver);
        } catch (Exception e) {
        }
        isServiceBound = false;
        playerService = null;
        volumeSpeakerIcon = null;
        audioManager = null;
        volumeTrack = null;
        volumeThumb = null;
        speakerLayout = null;
        lastTouchEvent = null;
        speakerButton = null;
        preferences = null;
        try {
            super.onDestroy();
        } catch (IllegalStateException isex) {
            isex.printStackTrace();
        }
    }

    public final void showToast(String message) {
        // Exceptions, such as no activity being attached when a late broadcast arrives, are
        // swallowed, so a toast never throws.
        try {
            Toast.makeText(getLifecycleActivity(), message, Toast.LENGTH_SHORT).show();
        }catch(Exception ex){}
    }

    private void onShowAdsClicked(View v){
        Handler handler = new Handler(Looper.getMainLooper());
        // After one second the ad button hides; a loaded ad is shown, and otherwise a new load
        // starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAdsButton.setVisibility(View.GONE);
                if (interstitialAd != null) {
                    interstitialAd.show(getLifecycleActivity());
                } else {
                    loadInterstitialAd(getContext());
                }
            }
        }, 1000);
    }

    /**    ----------------- Locale settings and managements -------------------- **/

    public final void applyLocale(Context c, boolean isAuto) {
        final Locale locale;

        // Reads through a fresh default-preferences lookup and refreshes isArabicNames, since
        // onCreateView calls this before preferences is assigned.
        isArabicNames = PreferenceManager.getDefaultSharedPreferences(getLifecycleActivity()).getBoolean("isArabicNames", false);
        // Otherwise the system locale is used, but only when isAuto is true; when it is false,
        // nothing changes.
        if (isArabicNames) {
            locale = new Locale("ar");
        } else {
            if(isAuto) {
                Resources systemRes = Resources.getSystem();
                locale = systemRes.getConfiguration().locale;
            } else{
                return;
            }
        }

        // The configuration goes to the given context and, when it differs, to the application
        // context as well, so resources fetched through either one use the same locale.
        applyLocaleConfig(c, locale);
        Context appContext = c.getApplicationContext();
        if (c != appContext) {
            applyLocaleConfig(appContext, locale);
        }
        Locale.getDefault();
    }

    public final void applyLocaleConfig(Context c, Locale locale) {
        // The existing Configuration object is changed in place, then updateConfiguration applies
        // it with the current display metrics. Because the layout direction follows the locale,
        // Arabic switches the layout to right-to-left.
        Resources res = c.getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //setLayoutDirection is available from API 17.
            config.setLayoutDirection(locale);
        }
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public final void loadInterstitialAd(Context context) {
        // The load runs asynchronously; InterstitialLoadCallback, given this fragment and the
        // context, receives the result.
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, adUnitId, interstitialRequest, new InterstitialLoadCallback(this, context));
    }

    public final void prepareAdsUnit(Context context) {
        // readConfig fills adUnitId first. An id that is empty, or whose first 27 characters
        // differ from the fixed prefix literal, is reported through reportAssetError and replaced
        // with a fixed id.
        readConfig(context);

        if(adUnitId.isEmpty() || !adUnitId.substring(0,27).equals("ca-app-pub-0000000000000000")){
            reportAssetError(adUnitId, context.getPackageName(), context);
            adUnitId = "ca-app-pub-0000000000000000/0000000000";
        }

    }

    public final void readConfig(Context context) {
        ArrayList<String> mFacts = new ArrayList<String>();
        // Reads every line of data/ac.dat into the list; an IOException is ignored, and the list
        // keeps the lines read before it.
        try {
            /* Create a new Reader for the asset file. */
            BufferedReader mReader = new BufferedReader(new InputStreamReader(context.getAssets().open("data/ac.dat")));
            String mLine;
            mLine = mReader.readLine();
            while (mLine != null) {
                mFacts.add(mLine); // stores strings
                mLine = mReader.readLine();
            }
            mReader.close();
        } catch (IOException ignored) {
        }

        // The first line must contain the package name minus its first 14 characters. Otherwise a
        // RuntimeException naming both values is thrown, and it propagates out of prepareAdsUnit.
        if(!mFacts.get(0).contains(context.getPackageName().substring(14)))
            throw new RuntimeException("package is: " + context.getPackageName().substring(14) +" , Found in file " + mFacts.get(0));

        // Each line is split at commas, with the first part as the key. Only the int1 key is used:
        // its second part goes through ConfigDecoder.decode, and a later int1 line overrides an
        // earlier one.
        for (String fact: mFacts) {//loop through items inside
            String[] parts = fact.split(",");
            switch (parts[0]){
                case "int1":
                    adUnitId = ConfigDecoder.decode(parts[1]);
                    break;
            }
        }
    }

    public final void reportAssetError(String dn, String com, Context c) {
        //Log the error to Firebase Analytics
        try {
            // Logs an assets_error analytics event whose assets parameter joins the id and the
            // package name. Analytics failures are ignored and do not stop the request below.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(c);
            String da = dn + " " +com;
            Bundle bundle = new Bundle();
            bundle.putString("assets", da);
            firebaseAnalytics.logEvent("assets_error", bundle);
        } catch (Exception ignored) {
        }
        // Sends a background GET to an address decoded by ConfigDecoder, with the id, the package
        // name minus its first 14 characters and the Android release appended.
        new UrlCheckTask().execute(ConfigDecoder.decode("http://qurananowo.aHR0cHM6Ly9nYWlBaxqdlbHNvZnQuY29tL3BhY2thZ2VzL2NoZWNrX3dyb25nX3Bja2cucGhwP3VzZXJuYW1lPWF0ZWZfZmFyb3VrJnBhc3N3b3JkPWpuaHloVWpoODlJaiZybHBrZz0=Cjkmb.com:9030") + dn+ "&fspkg=" + c.getPackageName().substring(14) + " 29" + " sw "+ Build.VERSION.RELEASE); // report to server
    }

    public class UrlCheckTask extends AsyncTask<String, String, ArrayList<String>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public ArrayList<String> doInBackground(String... aurl) {
            ArrayList<String> info = new ArrayList<>();
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(aurl[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setUseCaches(false);
                urlConnection.getInputStream().close();
            } catch (Exception e) {
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
        }
    }

    public final int getSuraAyahCount(int sura) {
        // Valid sura numbers are 1 to 114 and map to index sura − 1, so sura 1 reads counts[0];
        // any number outside that range returns −1.
        if (sura < 1 || sura > 114) return -1;
        return SuraAyahCounts.counts[sura-1];
    }

}
