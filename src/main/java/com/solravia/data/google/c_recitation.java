/*
 * Plays recitation audio bundled in the assets folder "med" as an Android service, one asset file
 * at a time, across an index range that covers one sura. Start intents, media-button events from
 * the MediaSessionCompat and the notification's action PendingIntents all lead into
 * handleIntentAction or the same play, pause, skip and seek methods. Playback goes through
 * prepareMedia, which resets the single MediaPlayer and prepares it asynchronously. onPrepared
 * then calls playMedia, and onCompletion advances the index and prepares the next file. Shared
 * fields hold the range indexes, elapsed position and flags, and state changes reach the UI as
 * local broadcasts tagged with a numeric service_type.
 */
package com.solravia.data.google;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import com.allevia.mtabarak.R;
import com.allevia.quran.App;

import java.io.IOException;

import unnamed.RecitationData;

/**
 * Bound and started service that also serves as the MediaPlayer and audio-focus listener. Only
 * prepared, completion, error and seek-complete listeners are registered on the player, so onInfo
 * and onBufferingUpdate are never called through initMediaPlayer.
 */
public class c_recitation extends Service implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Intent actions that handleIntentAction compares case-insensitively. Actions not matched here
     * are passed to MediaButtonReceiver.handleIntent.
     */
    private static final String NEW_MEDIA_ACTION = "PLAY_NEW_MEDIA";
    private static final String STREAM1 = "STREAM1";
    private static final String MEDIA_INDEX = "current_index";
    private static final String PLAY_ACTION = "com.allevia.quran.ACTION_PLAY";
    private static final String PAUSE_ACTION = "com.allevia.quran.ACTION_PAUSE";
    private static final String NEXT_ACTION = "com.allevia.quran.ACTION_NEXT";
    private static final String PREVIOUS_ACTION = "com.allevia.quran.ACTION_PREVIOUS";
    private static final String PLAY_PAUSE_ACTION = "com.allevia.quran.ACTION_PLAY_PAUSE";
    private static final String UPDATE_REPEAT_ACTION = "com.allevia.quran.ACTION_UPDATE_REPEAT";
    private static final String SEEK_ACTION = "com.allevia.quran.ACTION_SEEK";
    private static final String STATUS_UPDATE_ACTION = "com.allevia.quran.ACTION_STATUS_UPDATE";
    private static final String STOP_ACTION = "com.allevia.quran.ACTION_STOP";
    private static final String STOP_SELF_ACTION = "com.allevia.quran.ACTION_STOP_SELF";
    private static final String NOTIFICATION_CHANNEL_ID = "com.example.quran.recitation";

    public MediaPlayer mediaPlayer;
    public AssetFileDescriptor assetFileDesc;
    public AudioManager audioManager;
    public BroadcastReceiver receiver;
    /**
     * One id is shared by startForeground, every notify and cancelNotification, so the play and
     * pause notifications replace each other in place.
     */
    public static final int NOTIFICATION_ID = -908767821;
    public MediaSessionCompat mediaSession;
    public NotificationManager notificationManager;
    /**
     * Created lazily on first use and then reused. Only the content text and large icon are
     * refreshed after that.
     */
    public NotificationCompat.Builder playNotificationBuilder, pauseNotificationBuilder;
    public Handler handler;
    public SharedPreferences prefs;
    public Bitmap largeIcon;
    public String subtitle;
    /**
     * Asset file names under "med". Characters 0 to 3 are parsed as the sura number and characters
     * 3 to 6 as the ayah number, and every index field below points into this array.
     */
    public String[] recitatorsMedia;
    public String[] suraNames;
    public final int mode = 0;
    /**
     * currentFile is the sura number parsed from the current asset name. It is read 1-based
     * against suraNames and the broadcasts carry it.
     */
    public int currentFile, firstSura, lastSura, currentSura, startAyah, endAyah;
    /**
     * startIndex and endIndex bound the current sura's files, both inclusive. currentIndex is the
     * file being prepared or played.
     */
    public int startIndex, currentIndex, endIndex;
    public int stream_reset, moshaf_level, retryCount, repeat_state;
    public boolean shuffle = true, loop = false;
    /**
     * Set from getCurrentPosition on pause and by seekToPosition. It is cleared by the stop and
     * reset methods.
     */
    public int pausedPosition; // Track where to resume
    public final IBinder binder = new LocalBinder();
    /**
     * Guards handleIntentAction so that buildNotification and startForeground run only on the
     * first new-media request.
     */
    public boolean foregroundServiceStarted = false;
    public boolean repeat = false;
    /**
     * Sum of ayahDurations over startIndex to endIndex, recomputed by getTotDuration whenever the
     * range changes.
     */
    public int mediaDuration;
    /**
     * Sum of ayahDurations for the files before currentIndex in the range, which is the elapsed
     * offset at the start of the current file.
     */
    public int pos;
    /**
     * Reported position: set to pos at file boundaries and then incremented once per progress tick
     * while the activity is resumed.
     */
    public int mediaPosition;
    public boolean sessionRaised = false;
    /**
     * Tells onAudioFocusChange whether to resume on focus gain. Play and resume set it, and the
     * stop and reset methods clear it.
     */
    public boolean playOnFocusGain = true;

    /**
     * Pauses on ACTION_AUDIO_BECOMING_NOISY, which the system sends when audio output is about to
     * move to the speaker, such as when headphones are unplugged.
     */
    public class NoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                pausePlayback();
                // Sent even when pausePlayback returned early because nothing was playing.
                sendStateBroadcast(4);
            }
        }
    }

    /**
     * Hands bound clients in the same process the running service instance, so they can call its
     * public methods directly.
     */
    public class LocalBinder extends Binder {
        public c_recitation getService() {
            return c_recitation.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // An IOException is only printed, so the parsing below depends on list having
            // succeeded.
            recitatorsMedia = getAssets().list("med");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The sura range is taken from the three-digit prefix of the first and last listed names.
        // With names "001..." through "114..." this gives firstSura 1 and lastSura 114.
        firstSura = Integer.parseInt(recitatorsMedia[0].substring(0, 3));
        lastSura = Integer.parseInt(recitatorsMedia[recitatorsMedia.length - 1].substring(0, 3));
        loadLargeIcon();
        receiver = new NoisyReceiver();
        // Registered for the whole service lifetime and unregistered in onDestroy.
        registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // prefs must be assigned first, since loadPreferences reads it.
        loadPreferences();
        Context context = getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Names are indexed by sura number minus one, as in buildNotification.
        suraNames = context.getResources().getStringArray(R.array.sura_names);
        // sessionRaised is set inside initMediaSession, so the session and its callback are
        // created once per instance.
        if (!sessionRaised) {
            initMediaSession();
        }
    }

    /**
     * The stored keys use different cases ("Shuffle" against "repeat" and "loop"). The defaults
     * are shuffle on, repeat and loop off.
     */
    public final void loadPreferences() {
        shuffle = prefs.getBoolean("Shuffle", true);
        repeat = prefs.getBoolean("repeat", false);
        loop = prefs.getBoolean("loop", false);
    }

    // Initialize MediaPlayer instance and register lifecycle callbacks
    public final void initMediaPlayer() {
        // The first call creates the player and registers this service as its listener. Later
        // calls only reset() it back to the idle state, so setDataSource can be called again in
        // prepareMedia.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // PARTIAL_WAKE_LOCK keeps the CPU running while audio plays with the screen off.
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        } else {
            try {
                // reset can throw when the player is in an error state. That is ignored, and the
                // next setDataSource decides the outcome.
                mediaPlayer.reset();
            } catch (Exception ignored) {
            }
        }
    }

    // Release MediaPlayer resources and clean up handlers
    public final void releaseMediaPlayer() {
        if (mediaPlayer == null) return;
        // Progress is saved only when the player is actually playing, before stop() ends playback.
        if (isPlaying()) {
            saveProgress(currentSura, currentIndex);
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        // Stops the one-second progress loop, which would otherwise keep polling a released
        // player.
        removeCallbacks();
    }

    public final void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // stopForeground(true) both leaves the foreground state and removes the foreground
        // notification.
        notificationManager.cancel(NOTIFICATION_ID);
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        // Release comes first, so a playing file still saves its progress before the rest of
        // teardown.
        if (mediaPlayer != null) releaseMediaPlayer();
        stopForeground(true);
        cancelNotification();
        removeAudioFocus();
        try {
            // Wrapped in try because unregisterReceiver throws if the receiver is not registered.
            unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        removeCallbacks();
        assetFileDesc = null;
        // mediaSession is always non-null here, since onCreate always runs initMediaSession.
        mediaSession.release();
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent stops the service only when nothing is playing. START_NOT_STICKY asks the
        // system not to recreate the service after killing it.
        if (intent == null) {
            if (!isPlaying()) {
                stopSelf();
            }
        } else {
            handleIntentAction(intent);
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Every successful prepareAsync ends here, so each prepared file starts playing through
        // playMedia without a separate play call.
        playMedia();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Adds the finished file's duration to the running offset. For example, pos 10 with
        // ayahDurations[currentIndex] 6 gives pos and mediaPosition 16.
        mediaPosition = pos += RecitationData.ayahDurations[currentIndex];
        stopMedia();
        // Files remain in the range, so the next file is prepared. Its completion runs this method
        // again, which chains playback through endIndex.
        if (currentIndex < endIndex) {
            currentIndex++;
            currentFile = Integer.parseInt(recitatorsMedia[currentIndex].substring(0, 3));
            resetMediaPlayer();
        } else if (currentIndex == endIndex) {
            mediaPosition = 0;
            pos = 0;
            if (repeat) {
                currentIndex = startIndex;
                resetMediaPlayer();
            } else if (shuffle) {
                skipToNext();
            } else {
                sendStateBroadcast(8);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false tells MediaPlayer the error was not handled, and it then calls
        // onCompletion.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Only GAIN, LOSS and LOSS_TRANSIENT are acted on. Other focus changes fall through the switch
     * with no effect.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Resumes playback when focus is regained and pauses it when focus is lost.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                //resume playback
                if (mediaPlayer == null) prepareMedia();
                else if (!isInCall(this) && !isPlaying() && playOnFocusGain) resumeMedia();
                // On gain with no player, prepareMedia is called, which starts playback from
                // currentIndex once prepared.
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (isPlaying()) {
                    // Paused as a user pause is (notification, session state and screen), but
                    // playOnFocusGain stays set so that regaining focus resumes playback.
                    pausePlayback();
                    playOnFocusGain = true;
                }
        }
    }

    public final boolean removeAudioFocus() {
        try {
            // Returns true when focus was never requested, because audioManager is still null,
            // when abandoning is granted, or when the call throws.
            return audioManager == null || AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
        } catch (Exception e) {
            return true;
        }
    }

    public final boolean requestAudioFocus() {
        // Stored so that removeAudioFocus can abandon focus on the same manager later.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Requests permanent focus for the music stream. The boolean result is true only when the
        // request is granted.
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public final void resumeMedia() {
        // With no player, the current file is prepared instead, and onPrepared starts it.
        if (mediaPlayer == null) {
            prepareMedia();
        } else if (!isInCall(this) && !isPlaying()) {
            mediaPlayer.start();
            // The seek follows start, and pausedPosition is the millisecond position that
            // pausePlayback captured, so playback continues where it was paused.
            mediaPlayer.seekTo(pausedPosition);
            mediaPlayer.setVolume(1.0f, 1.0f);
            playOnFocusGain = true;
            updateNotificationText();
            // The playing-state broadcast is sent only while App.isResumed(), which limits traffic
            // to when the UI is in front.
            if (App.isResumed()) {
                sendStateBroadcast(0);
            }
            startProgressUpdates();
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    public final boolean isPlaying() {
        try {
            // isPlaying can throw IllegalStateException in some player states. Any exception is
            // reported as not playing.
            return (mediaPlayer != null) && mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    public final void saveProgress(int sura, int index) {
        SharedPreferences.Editor editor = prefs.edit();
        // The sura is stored under "saved_audio_index" and the file index under "current_index",
        // the same key handleIntentAction reads as MEDIA_INDEX from its intent.
        editor.putInt("saved_audio_index", sura);
        editor.putInt("current_index", index);
        editor.apply(); // Use apply() for asynchronous saving
    }

    public final void playMedia() {
        // Progress updates start before any branch, so the loop is running even when the call ends
        // in the already-playing branch.
        startProgressUpdates();
        // The same route as resumeMedia. Preparing ends in onPrepared, which calls back into this
        // method with a player.
        if (mediaPlayer == null) {
            prepareMedia();
        } else if (!isInCall(this) && !isPlaying()) {
            mediaPlayer.start();
            playOnFocusGain = true;
            // mediaDuration is multiplied by 1000 here before being compared with pausedPosition.
            if (pausedPosition < mediaDuration * 1000) {
                mediaPlayer.seekTo(pausedPosition);
            }
            if (App.isResumed()) {
                sendStateBroadcast(0);
            }
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            updateNotificationText();
            updateMetadata();
        } else {
            // Broadcast 7 is sent when a call is active or the player is already playing, and
            // playback is left as it was.
            sendStateBroadcast(7);
        }
    }

    public final void pausePlayback() {
        // A no-op when nothing plays, so repeated pause requests keep the first captured position.
        if (!isPlaying()) return;
        saveProgress(currentSura, currentIndex);
        playOnFocusGain = false;
        // The position is read before pause(), and resumeMedia later seeks back to it.
        pausedPosition = mediaPlayer.getCurrentPosition();
        mediaPlayer.pause();
        if (App.isResumed()) {
            sendStateBroadcast(1);
        }
        // Update notification, show play icon
        updateNotification();
        // Ends the progress loop, so mediaPosition stops advancing while paused.
        removeCallbacks();
        updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
    }

    /**
     * Used by onCompletion between files. It differs from stopMediaPlayer only in sending
     * broadcast 3 instead of 8.
     */
    public final void stopMedia() {
        if (mediaPlayer == null) return;
        if (isPlaying()) {
            saveProgress(currentSura, currentIndex);
            // Rewinds before stop(). After stop(), the player has to be reset and prepared again,
            // which prepareMedia does through initMediaPlayer.
            mediaPlayer.seekTo(0);
            mediaPlayer.stop();
        }
        sendStateBroadcast(3);
        pausedPosition = 0;
        removeCallbacks();
        playOnFocusGain = false;
        // Update notification, show play icon
        updateNotification();
        updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
    }

    /**
     * Runs for STOP_ACTION. The player is kept, not released, so a later play request reuses it
     * through reset.
     */
    public final void stopMediaPlayer() {
        if (mediaPlayer == null) return;
        if (isPlaying()) {
            saveProgress(currentSura, currentIndex);
            mediaPlayer.seekTo(0);
            mediaPlayer.stop();
        }
        sendStateBroadcast(8);
        pausedPosition = 0;
        removeCallbacks();
        playOnFocusGain = false;
        // Update notification, show play icon
        updateNotification();
        updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
    }

    /**
     * Used before skipping suras. Unlike stopMedia, it saves no progress and leaves the
     * notification and session state untouched, because the next file is prepared right after.
     */
    public final void resetMedia() {
        if (mediaPlayer == null) return;
        if (isPlaying()) {
            mediaPlayer.seekTo(0);
            mediaPlayer.stop();
        }
        sendStateBroadcast(3);
        pausedPosition = 0;
        removeCallbacks();
        playOnFocusGain = false;
    }

    /**
     * Every broadcast carries service_type and currentFile. Type 0 adds playing true, type 1 adds
     * playing false with duration and position, and type 2 adds the index, duration and position.
     */
    public final void sendStateBroadcast(int serviceType) {
        Intent stateIntent = new Intent("from_recitation_service_to_activity");
        stateIntent.putExtra("service_type", serviceType);
        stateIntent.putExtra("currentFile", currentFile);
        if (serviceType == 0) {
            stateIntent.putExtra("playing", true);
        } else if (serviceType == 1) {
            stateIntent.putExtra("playing", false);
            stateIntent.putExtra("mediaDuration", mediaDuration);
            stateIntent.putExtra("mediaPosition", mediaPosition);
        } else if (serviceType == 2) {
            stateIntent.putExtra("current_index", currentIndex);
            stateIntent.putExtra("mediaDuration", mediaDuration);
            stateIntent.putExtra("mediaPosition", mediaPosition);
        }
        // LocalBroadcastManager delivers only inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(stateIntent);
    }

    public final void loadLargeIcon() {
        if (largeIcon == null) {
            // Decoding failures, including OutOfMemoryError, leave largeIcon null. The
            // notification builders check for null before using it.
            try {
                Bitmap originalIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                // The bitmap is scaled to its own width and height, with filtering.
                largeIcon = Bitmap.createScaledBitmap(originalIcon, originalIcon.getWidth(),
                        originalIcon.getHeight(), true);
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
            }
        }
    }

    public final void initMediaSession() {
        // The flag is set first so that onCreate's guard sees it.
        sessionRaised = true;
        // Initialize MediaSession
        ComponentName mediaButtonReceiver = new ComponentName(this, MediaButtonReceiver.class);

        // The MediaButtonReceiver component is passed so that media-button intents can be routed
        // to this session.
        mediaSession = new MediaSessionCompat(getApplicationContext(), "QuranMediaSession", mediaButtonReceiver, null);

        // Set MediaSession flags
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Set initial playback state
        PlaybackStateCompat initialState = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PAUSED, 0, 0)
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE)
                .build();
        // Only play/pause is advertised until updatePlaybackState publishes the full action set.
        mediaSession.setPlaybackState(initialState);

        // Activate MediaSession
        mediaSession.setActive(true);

        // Define MediaSession callbacks
        mediaSession.setCallback(new MediaSessionCompat.Callback() {

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Only ACTION_MEDIA_BUTTON intents are acted on, and all of them still go on to
                // super at the end.
                if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                    KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (event == null) {
                        return super.onMediaButtonEvent(mediaButtonEvent);
                    }
                    int keycode = event.getKeyCode();
                    int action = event.getAction();
                    // Acts once per press, on the first ACTION_DOWN only, so held keys and key-up
                    // events do not toggle playback twice.
                    if (event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {
                        switch (keycode) {
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                // With no player, play/pause has nothing to toggle and defers to
                                // the default handling.
                                if (mediaPlayer == null) return super.onMediaButtonEvent(mediaButtonEvent);
                                if (isPlaying()) {
                                    createActionIntent(1);
                                    pausePlayback();
                                    updateMetadata();
                                } else {
                                    createActionIntent(0);
                                    playMedia();
                                }
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                pausePlayback();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                // PLAY goes through playCurrent, which always prepares the current
                                // file from the start, while PLAY_PAUSE resumes the existing
                                // player.
                                playCurrent();
                                break;
                            // Next and previous are swapped, as in the notification actions
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                skipToPrevious();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                skipToNext();
                                break;
                        }
                    }
                }
                // Every path reaches super, including the keys handled above.
                return super.onMediaButtonEvent(mediaButtonEvent);
            }
        });
        // Create notification channel (required for Android 8.0+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    /**
     * Title is the app name and artist is the current subtitle. The duration in milliseconds is
     * added only while playing.
     */
    public final void updateMetadata() {
        MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, getString(R.string.app_name))
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST,
                        subtitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "");
        if (isPlaying()) {
            metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mediaPlayer.getDuration());
        }
        mediaSession.setMetadata(metadata.build());
    }

    public final void updatePlaybackState(int state) {
        // The position is reported only while playing, so paused states are published at position
        // 0.
        long position = (mediaPlayer != null && mediaPlayer.isPlaying())
                ? mediaPlayer.getCurrentPosition() : 0;
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setState(state, position, 1.0f)
                .setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_REWIND | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_FAST_FORWARD);
        // Each call publishes the full action set, whatever the state.
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    public final boolean isInCall(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only MODE_IN_CALL counts as a call, so other audio modes allow playback to start.
        return audioManager.getMode() == AudioManager.MODE_IN_CALL;
    }

    /**
     * Handle incoming playback actions
     */
    public final void handleIntentAction(Intent playbackAction) {
        // Intents without an action are ignored, so a null-action start intent does nothing.
        if (playbackAction == null || playbackAction.getAction() == null) return;
        String action = playbackAction.getAction();
        if (action.equalsIgnoreCase(NEW_MEDIA_ACTION)) {
            // The sura comes from the STREAM1 extra and the file index from MEDIA_INDEX, both
            // defaulting to 0.
            currentSura = playbackAction.getIntExtra(STREAM1, 0);
            currentIndex = playbackAction.getIntExtra(MEDIA_INDEX, 0);
            if (currentSura > lastSura || currentSura < firstSura)
                currentSura = firstSura;
            // New requests always cover the whole sura, from ayah 1 to its last ayah.
            startAyah = 1;
            // suraAyahCounts is indexed relative to the first sura present in the assets.
            // currentSura is clamped to [firstSura, lastSura] just above, so that the lookup
            // stays in range.
            endAyah = RecitationData.suraAyahCounts[currentSura - firstSura];
            // These four fields are set here and decremented or read nowhere else in this class
            // except retryCount in prepareMedia.
            stream_reset = 1;
            moshaf_level = 1;
            retryCount = 1;
            repeat_state = 1;
            // findIndexForSura returns 0 for a key with no matching file, so a missing ayah maps
            // to the first asset.
            startIndex = findIndexForSura(formatNumber(currentSura) + formatNumber(startAyah));
            endIndex = findIndexForSura(formatNumber(currentSura) + formatNumber(endAyah));
            // A saved index outside the new sura's range falls back to the sura's first file.
            if (currentIndex < startIndex || currentIndex > endIndex)
                currentIndex = startIndex;
            currentFile = Integer.parseInt(recitatorsMedia[currentIndex].substring(0, 3));
            // Computed after startIndex and endIndex are final, because getTotDuration sums
            // between them.
            mediaDuration = getTotDuration();
            if (currentIndex >= startIndex) {
                if (currentIndex == startIndex) {
                    pos = 0;
                    mediaPosition = 0;
                } else {
                    pos = 0;
                    // Example: startIndex 10, currentIndex 12 and durations 4 and 6 give pos and
                    // mediaPosition 10.
                    for (int r = startIndex; r < currentIndex; r++) {
                        pos += RecitationData.ayahDurations[r];
                        mediaPosition = pos;
                    }
                }
            }
            // The first request promotes the service to the foreground with the pause-icon
            // notification. Later requests only update it through other paths.
            if (!foregroundServiceStarted) {
                buildNotification();
            }
            // Focus is requested on each new media request. The result is not checked before
            // playback starts.
            requestAudioFocus();
            playCurrent();
        } else if (action.equalsIgnoreCase(PLAY_ACTION)) {
            // PLAY prepares the current file again from the start rather than resuming.
            playCurrent();
        } else if (action.equalsIgnoreCase(PAUSE_ACTION)) {
            pausePlayback();
        } else if (action.equalsIgnoreCase(NEXT_ACTION)) {
            // Both offsets are zeroed before the skip, which resets them again.
            mediaPosition = 0;
            pos = 0;
            skipToNext();
        } else if (action.equalsIgnoreCase(PREVIOUS_ACTION)) {
            mediaPosition = 0;
            pos = 0;
            skipToPrevious();
        } else if (action.equalsIgnoreCase(PLAY_PAUSE_ACTION)) {
            // Toggling needs an existing player. A request before any media was loaded is ignored.
            if (mediaPlayer == null) return;
            if (isPlaying()) {
                createActionIntent(1);
                pausePlayback();
            } else {
                createActionIntent(0);
                playMedia();
            }
        } else if (action.equalsIgnoreCase(UPDATE_REPEAT_ACTION)) {
            // Updates only the in-memory flag. The stored "repeat" preference is read only in
            // loadPreferences.
            repeat = playbackAction.getBooleanExtra("repeat", false);
        } else if (action.equalsIgnoreCase(SEEK_ACTION)) {
            seekToPosition(playbackAction);
        } else if (action.equalsIgnoreCase(STATUS_UPDATE_ACTION)) {
            sendStatusUpdate();
        } else if (action.equalsIgnoreCase(STOP_ACTION)) {
            stopMediaPlayer();
        } else if (action.equalsIgnoreCase(STOP_SELF_ACTION)) {
            // stopSelf ends the service, which runs onDestroy with its release and cleanup.
            stopForeground(true);
            stopSelf();
        } else {
            // Media-button intents from MediaButtonReceiver are handed to the session, which
            // invokes the callback set in initMediaSession.
            MediaButtonReceiver.handleIntent(mediaSession, playbackAction);
        }
    }

    // Finds the ayah file that contains the requested position and restarts playback from it
    public final void seekToPosition(Intent playbackAction) {
        // The progress loop is stopped first. playMedia restarts it once the target file is
        // prepared.
        removeCallbacks();
        // With no seekPosition extra, the current file's start offset pos is used as the target.
        int targetPosition = playbackAction.getIntExtra("seekPosition", pos);
        if (mediaPlayer != null) {
            // The target is divided by 1000 before it is compared with the summed durations.
            pausedPosition = targetPosition / 1000;
            // The scan walks the sura's files from startIndex, accumulating durations until the
            // total passes the target.
            int index = startIndex;
            int accumulatedTime = 0;
            while (true) {
                // A target past the end of the range starts it again: index and offset go back
                // to 0, and the check below pulls index up to startIndex.
                if (index > endIndex) {
                    index = 0;
                    accumulatedTime = 0;
                    break;
                }
                accumulatedTime += RecitationData.ayahDurations[index];
                if (accumulatedTime > pausedPosition) {
                    // The file that crosses the target is selected, and its own duration is taken
                    // back out so pos is its start offset. For example, durations 4, 6 and 5 from
                    // startIndex 10 with a target of 7500 select index 11 with pos 4.
                    accumulatedTime -= RecitationData.ayahDurations[index];
                    break;
                }
                index++;
            }
            currentIndex = index;
            pos = accumulatedTime;
            mediaPosition = accumulatedTime;
            // index is below startIndex only after the past-the-end reset, which restarts the sura
            // at 0.
            if (index < startIndex) {
                currentIndex = startIndex;
                pos = 0;
                mediaPosition = 0;
            }
            // Prepares the chosen file. onPrepared then plays it through playMedia, which seeks to
            // pausedPosition if that is below mediaDuration times 1000.
            resetMediaPlayer();
        }
    }

    /**
     * Lets the UI ask for the current state. It reports paused (1) or playing (0) and republishes
     * metadata, and does nothing before a player exists.
     */
    public final void sendStatusUpdate() {
        if (mediaPlayer == null) return;
        if (!isPlaying()) {
            sendStateBroadcast(1);
        } else {
            sendStateBroadcast(0);
        }
        updateMetadata();
    }

    /**
     * Types 0 to 4 map to play, pause, next, previous and stop. Any other value leaves the intent
     * without an action, which handleIntentAction then ignores.
     */
    public final PendingIntent createActionIntent(int actionType) {
        Intent intent = new Intent(this, c_recitation.class);
        switch (actionType) {
            case 0:
                intent.setAction(PLAY_ACTION);
                break;
            case 1:
                intent.setAction(PAUSE_ACTION);
                break;
            case 2:
                intent.setAction(NEXT_ACTION);
                break;
            case 3:
                intent.setAction(PREVIOUS_ACTION);
                break;
            case 4:
                intent.setAction(STOP_ACTION);
                break;
        }
        // actionType is also the request code. From Android 12 (S) on, a mutability flag is
        // required, so FLAG_IMMUTABLE is used there and 0 below it.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.getService(this, actionType, intent, PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getService(this, actionType, intent, 0);
    }

    /**
     * Builds the notification with the pause icon and makes it the foreground notification. It is
     * called once per service instance from handleIntentAction.
     */
    public final void buildNotification() {
        Context ctx = getApplicationContext();
        try {
            // Subtitle example: an asset named "002005..." with currentFile 2 gives the second
            // sura name and ayah 5. Any failure keeps the previous subtitle.
            subtitle = getString(R.string.sura) + " " + suraNames[currentFile - 1]
                    + " " + getString(R.string.ayah) + " " + Integer.parseInt(recitatorsMedia[currentIndex]
                    .substring(3, 6));
        } catch (Exception ignored) {
        }
        PendingIntent pausePendIntent = createActionIntent(1);
        PendingIntent clickPendIntent = createContentIntent();

        // The previous-icon action carries NEXT_ACTION (type 2) and the next-icon action carries
        // PREVIOUS_ACTION (type 3), matching the swapped media keys above.
        if (pauseNotificationBuilder == null) {
            pauseNotificationBuilder = new NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setOngoing(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentIntent(clickPendIntent).setDeleteIntent(clickPendIntent)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .addAction(android.R.drawable.ic_media_previous, "", createActionIntent(2))
                    .addAction(android.R.drawable.ic_media_pause, "", pausePendIntent)
                    .addAction(android.R.drawable.ic_media_next, "", createActionIntent(3))
                    .setColorized(false).setWhen(0)
                    .setStyle(new MediaStyle()
                            .setShowActionsInCompactView(0, 1, 2)
                            .setMediaSession(mediaSession.getSessionToken()));
        }
        if (largeIcon != null) {
            pauseNotificationBuilder.setLargeIcon(largeIcon);
        }
        // Subtext and content text are set on every call because the builder is reused.
        pauseNotificationBuilder.setSubText(getString(R.string.app_name));
        pauseNotificationBuilder.setContentText(subtitle);
        // Must run soon after a foreground start, and it gives the service foreground priority
        // while audio plays.
        startForeground(NOTIFICATION_ID, pauseNotificationBuilder.build());
        foregroundServiceStarted = true;
    }

    public final PendingIntent createContentIntent() {
        // Creates the PendingIntent that opens the player when the notification is clicked.
        Context context = getApplicationContext();
        // Both variants use request code 0 and the same activity intent. FLAG_IMMUTABLE applies
        // from Android 12 on and FLAG_UPDATE_CURRENT below it.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.getActivity(context, 0,
                new Intent(context, PlayerDialogActivity.class), PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getActivity(context, 0, new Intent(context, PlayerDialogActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Refreshes the ayah text on the pause-icon notification, used after resume. It does nothing
     * until buildNotification has created the builder.
     */
    public final void updateNotificationText() {
        try {
            subtitle = getString(R.string.sura) + " " + suraNames[currentFile - 1] + "  "
                    + getString(R.string.ayah) + "  " + Integer.parseInt(recitatorsMedia[currentIndex].substring(3, 6));
        } catch (Exception ignored) {
        }

        if (pauseNotificationBuilder != null) {
            pauseNotificationBuilder.setContentText(subtitle);
            // Reposting under the same id replaces whichever notification is showing, the play or
            // pause variant.
            notificationManager.notify(NOTIFICATION_ID, pauseNotificationBuilder.build());
        }
    }

    public final void updateNotification() {
        // Swaps the shown notification to the play-icon variant after a pause or stop.
        notificationManager.notify(NOTIFICATION_ID, buildPlayNotification().build());
    }

    public final NotificationCompat.Builder buildPlayNotification() {
        Context ctx = getApplicationContext();
        try {
            subtitle = getString(R.string.sura) + " " + suraNames[currentFile - 1] + " " + getString(R.string.ayah)
                    + " " + Integer.parseInt(recitatorsMedia[currentIndex].substring(3, 6));
        } catch (Exception ignored) {
        }
        PendingIntent clickPendIntent = createContentIntent();
        PendingIntent playPendIntent = createActionIntent(0);

        // Mirrors the pause builder except for the middle play action. It keeps the same swapped
        // next and previous actions.
        if (playNotificationBuilder == null) {
            playNotificationBuilder = new NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setOngoing(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentIntent(clickPendIntent).setDeleteIntent(clickPendIntent)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC).addAction(android.R.drawable.ic_media_previous, "", createActionIntent(2)).addAction(android.R.drawable.ic_media_play, "", playPendIntent)
                    .addAction(android.R.drawable.ic_media_next, "", createActionIntent(3))
                    .setColorized(false).setWhen(0)
                    .setStyle(new MediaStyle()
                            .setShowActionsInCompactView(0, 1, 2)
                            .setMediaSession(mediaSession.getSessionToken()));
        }
        if (largeIcon != null) {
            playNotificationBuilder.setLargeIcon(largeIcon);
        }
        playNotificationBuilder.setContentText(subtitle);
        return playNotificationBuilder;
    }

    /**
     * Stops the progress loop. The handler is dropped too, so startProgressUpdates creates a fresh
     * one.
     */
    public final void removeCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Play next audio
     */
    public final void skipToNext() {
        // The old file is stopped before any range change, so its completion callback cannot fire
        // into the new range.
        resetMedia();
        mediaPosition = pos = 0;
        // Advances one sura unless already at lastSura. For example, sura 5 goes to 6 with
        // broadcast 9.
        if (currentSura != lastSura) {
            currentSura++;
            if (currentSura > lastSura || currentSura < firstSura)
                currentSura = firstSura;
            endAyah = RecitationData.suraAyahCounts[currentSura - firstSura];
            // The start key uses startAyah as set by the last new-media request.
            int index = findIndexForSura(formatNumber(currentSura) + formatNumber(startAyah));
            startIndex = index;
            currentIndex = index;
            currentFile = Integer.parseInt(recitatorsMedia[index].substring(0, 3));
            endIndex = findIndexForSura(formatNumber(currentSura) + formatNumber(endAyah));
            mediaDuration = getTotDuration();
            resetMediaPlayer();
            sendStateBroadcast(9);
        } else if (loop) {
            currentSura = firstSura;
            sendStateBroadcast(12);
            endAyah = RecitationData.suraAyahCounts[currentSura - firstSura];
            int index = findIndexForSura(formatNumber(currentSura) + formatNumber(startAyah));
            startIndex = index;
            currentIndex = index;
            currentFile = Integer.parseInt(recitatorsMedia[index].substring(0, 3));
            endIndex = findIndexForSura(formatNumber(currentSura) + formatNumber(endAyah));
            mediaDuration = getTotDuration();
            resetMediaPlayer();
        } else {
            sendStateBroadcast(10);
        }
    }

    /**
     * Play previous audio
     */
    public final void skipToPrevious() {
        // Mirrors skipToNext: it steps back one sura with broadcast 11, or at firstSura with loop
        // wraps to lastSura with broadcast 10, and otherwise sends broadcast 12.
        resetMedia();
        mediaPosition = pos = 0;
        if (currentSura != firstSura) {
            currentSura--;
            if (currentSura > lastSura || currentSura < firstSura)
                currentSura = firstSura;
            endAyah = RecitationData.suraAyahCounts[currentSura - firstSura];
            int index = findIndexForSura(formatNumber(currentSura) + formatNumber(startAyah));
            startIndex = index;
            currentIndex = index;
            currentFile = Integer.parseInt(recitatorsMedia[index].substring(0, 3));
            endIndex = findIndexForSura(formatNumber(currentSura) + formatNumber(endAyah));
            mediaDuration = getTotDuration();
            resetMediaPlayer();
            sendStateBroadcast(11);
        } else if (loop) {
            currentSura = lastSura;
            endAyah = RecitationData.suraAyahCounts[currentSura - firstSura];
            int index = findIndexForSura(formatNumber(currentSura) + formatNumber(startAyah));
            startIndex = index;
            currentIndex = index;
            currentFile = Integer.parseInt(recitatorsMedia[index].substring(0, 3));
            endIndex = findIndexForSura(formatNumber(currentSura) + formatNumber(endAyah));
            mediaDuration = getTotDuration();
            resetMediaPlayer();
            sendStateBroadcast(10);
        } else {
            sendStateBroadcast(12);
        }
    }

    /**
     * Always prepares the file at currentIndex again. Playback starts from onPrepared, not from
     * here.
     */
    public final void playCurrent() {
        prepareMedia();
    }

    /**
     * Pads to three digits to match the asset name prefixes: 7 gives "007", 42 gives "042" and 114
     * gives "114".
     */
    public final String formatNumber(int number) {
        if (number < 10) {
            return "00" + number;
        } else if (number < 100) {
            return "0" + number;
        } else {
            return Integer.toString(number);
        }
    }

    /**
     * An alias of prepareMedia used after index changes. Both paths re-prepare the file at
     * currentIndex.
     */
    public final void resetMediaPlayer() {
        prepareMedia();
    }

    public final void prepareMedia() {
        // retryCount is only decremented here.
        retryCount--;
        assetFileDesc = null;
        // initMediaPlayer guarantees a non-null player in the idle state before setDataSource.
        initMediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // openFd works only for assets stored uncompressed in the APK. A failure throws
            // IOException, which is swallowed, leaving the player idle.
            assetFileDesc = getAssets().openFd("med/" + recitatorsMedia[currentIndex]);
            // The progress broadcast (2) is sent before the data source is set, so the UI gets the
            // new index, duration and position early.
            sendStateBroadcast(2);
            if (assetFileDesc != null) {
                mediaPlayer.setDataSource(assetFileDesc.getFileDescriptor(),
                        assetFileDesc.getStartOffset(), assetFileDesc.getLength());
                // The descriptor can be closed once setDataSource returns, because MediaPlayer
                // keeps its own reference.
                assetFileDesc.close();
                // Asynchronous preparation ends in onPrepared, which calls playMedia.
                mediaPlayer.prepareAsync();
            }
        } catch (IOException | IllegalStateException ignored) {
        }
    }

    public final int findIndexForSura(String key) {
        for (int i = 0; i < recitatorsMedia.length; i++) {
            // Matches the six-character sura-plus-ayah prefix, so "003005" finds the first name
            // starting with it. The scan is linear over all assets.
            if (key.equals(recitatorsMedia[i].substring(0, 6))) {
                return i;
            }
        }
        return 0; // Default to 0 if not found
    }

    /**
     * Runs a one-second loop on the handler's thread. Handler() binds to the Looper of the thread
     * that calls this method.
     */
    public final void startProgressUpdates() {
        // Initialize the Handler if it is not already initialized
        if (handler == null) {
            handler = new Handler();
        }
        // A loop already running is dropped first, so only one update loop runs at a time.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Ticks only while the player exists, is playing and the app's UI is resumed.
                // Paused ticks keep rescheduling without advancing mediaPosition.
                if (mediaPlayer != null && App.isResumed() && isPlaying()) {
                    // mediaPosition counts whole seconds from the file's start offset pos.
                    mediaPosition++;
                    sendStateBroadcast(2);
                }
                // Schedule the next update after one second
                handler.postDelayed(this, 1000);
            }
        });
    }

    public final void createNotificationChannel() {
        String channelName = getString(R.string.app_name);
        // IMPORTANCE_LOW posts without sound, even though the builders request PRIORITY_HIGH for
        // older Android versions.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
        // The existence check looks the channel up by channelName, while the channel itself is
        // created under NOTIFICATION_CHANNEL_ID.
        if (notificationManager.getNotificationChannel(channelName) == null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Sums the durations from startIndex to endIndex inclusive. For example, durations 4, 6 and 5
     * give 15.
     */
    public final int getTotDuration() {
        int t = 0;
        for (int i = startIndex; i <= endIndex; i++) {
            t += RecitationData.ayahDurations[i];
        }
        return t;
    }
}
