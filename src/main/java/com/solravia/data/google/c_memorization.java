/*
 * Runs a background Android service that plays a chosen range of recitation audio files from the
 * app's "med" assets, repeating each file and then the whole range a requested number of times. A
 * PLAY_NEW_MEDIA intent sets the range and repeat counts, shows the foreground notification,
 * requests audio focus and prepares the first file. The player's onPrepared callback starts
 * playback, and onCompletion repeats the file, moves to the next one or restarts the range. State
 * goes to the activity as integer codes in local broadcasts, and to the media session and
 * notification. onCreate must run before any intent is handled, because it fills the asset list
 * and creates the media session.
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
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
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
import com.allevia.quran.TabsLight;

import java.io.IOException;

public class c_memorization extends Service
		implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
		AudioManager.OnAudioFocusChangeListener {

	public static final int NOTIFICATION_ID          = -908767821;
	private static final String CHANNEL_ID            = "com.allevia.quran.memorization";
	private static final String AUDIO_ASSET_DIR               = "med";
	private static final String AUDIO_ASSET_PREFIX                = "med/";

	private static final String PLAY_NEW_MEDIA        = "PLAY_NEW_MEDIA";

	/**
	 * Returned by onBind, so bound clients can reach this instance through LocalBinder.getService.
	 */
	public final IBinder binder = new LocalBinder();

	public AudioManager audioManager;

	public MediaPlayer mediaPlayer;
	public MediaSessionCompat mediaSession;

	/**
	 * Holds an opened asset only between openFd and close in prepareCurrentTrack.
	 */
	public AssetFileDescriptor descriptor;

	public Bitmap artwork;

	public Handler handler;

	public BroadcastReceiver noisyReceiver;

	/**
	 * Asset names from "med". The first three characters are parsed as the sura number, characters
	 * 3 to 6 as the aya number, and the first six form the lookup key. For example, a name
	 * beginning "002005" is sura 2, aya 5.
	 */
	public String[] audioFiles;
	public String[] suraNames;
	public String currentTitle;

	public NotificationManager notificationManager;
	public NotificationCompat.Builder notificationBuilder;
	/**
	 * Both builders are created once and then reused; later calls only change the text and icon.
	 * notificationBuilder carries a pause action and backs startForeground, while
	 * playNotificationBuilder carries a play action and is posted after a pause or stop.
	 */
	public NotificationCompat.Builder playNotificationBuilder;

	/**
	 * Set only by showNotification, and nothing here sets it back to false, so later
	 * PLAY_NEW_MEDIA intents keep the existing foreground notification.
	 */
	public boolean isForeground        = false;
	public boolean sessionInitialized = false;
	/**
	 * Filled by the progress ticker only while the app is resumed and playing. For example, a
	 * duration of 4500 ms gives 4, so startPlayback seeks only when pausedPosition is below 4000.
	 */
	public int durationSeconds;
	// always the default value of firstSura, as it is read before onCreate sets it
	public final int initialFile      = this.firstSura;
	/**
	 * Playback position in milliseconds, saved when pausing and reset to 0 for a new file.
	 */
	public int pausedPosition;

	public int firstIndex;
	public int lastIndex;

	public int firstSura;
	public int currentSura;

	public int startSura;
	public int startAya;
	public int endSura;
	public int endAya;
	public int repeatAya;
	public int repeatGroup;

	/**
	 * Decremented at the start of every prepareCurrentTrack. With repeatAya 3, handleIntent sets
	 * 3, the three prepares leave 2, 1 and 0, and so the file plays three times before
	 * onCompletion moves on. With 0 or 1 the file plays once.
	 */
	public int repeatRemaining;
	/**
	 * Decremented each time the last file of the range finishes. With repeatGroup 2, the first
	 * pass leaves 1 and restarts the range, and the second pass leaves 0 and sends BC_COMPLETE.
	 */
	public int groupsRemaining;
	public int currentIndex;

	/**
	 * Cleared by pause, reset and stop. A focus gain resumes playback only while this is still
	 * true, so focus loss, which leaves it set, resumes but a user pause does not.
	 */
	public boolean playRequested      = true;

	/**
	 * Called from onPrepared and from play/pause toggles. With no player it prepares the current
	 * file, and that prepare ends back here through onPrepared.
	 */
	public final void startPlayback() {
		// The progress ticker is started before the branches, so it runs even when the call or
		// already-playing branch is taken.
		startProgressUpdates();
		if (mediaPlayer == null) {
			prepareCurrentTrack();
		} else if (!isInCall(this) && !isPlaying()) {
			mediaPlayer.start();
			playRequested = true;
			// After a fresh prepare pausedPosition is 0, so this seeks to the start once the
			// duration is known. While durationSeconds is still 0 the test fails and no seek
			// happens.
			if (pausedPosition < durationSeconds*1000) {
				mediaPlayer.seekTo(pausedPosition);
			}
			broadcastStatus(BC_STATUS_PLAY);
			updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
			updateNotificationText();
			updateMetadata();
		} else { // in a call or already playing
			broadcastStatus(BC_CALL_ACTIVE);
		}
	}

	private static final String ACTION_PLAY_PAUSE    = "com.allevia.quran.ACTION_PLAY_PAUSE";
	private static final String ACTION_STOP_SELF     = "com.allevia.quran.ACTION_STOP_SELF";
	private static final String ACTION_STATUS_UPDATE = "com.allevia.quran.ACTION_STATUS_UPDATE";

	private static final String ACTION_PLAY  = "com.allevia.quran.ACTION_PLAY";
	private static final String ACTION_PAUSE = "com.allevia.quran.ACTION_PAUSE";
	private static final String ACTION_PREV  = "com.allevia.quran.ACTION_PREVIOUS";
	private static final String ACTION_NEXT  = "com.allevia.quran.ACTION_NEXT";
	private static final String ACTION_STOP  = "com.allevia.quran.ACTION_STOP";

	private static final int BC_STATUS_PLAY              = 0;
	private static final int BC_STATUS_PAUSE             = 1;
	private static final int BC_STATUS_INFO_PLAY         = 2;
	private static final int BC_STATUS_STOPPED           = 3;
	private static final int BC_AUDIO_BECOMING_NOISY     = 4;
	private static final int BC_PLAY_FAILED              = 5;
	private static final int BC_CALL_ACTIVE          = 7;
	private static final int BC_COMPLETE                 = 8;

	/**
	 * actionCode is also the request code. Each action gets its own code, so the PendingIntents stay
	 * separate and do not replace one another's action. Values outside 0..4 give an intent with no
	 * action.
	 */
	public final PendingIntent buildActionIntent(final int actionCode) {
		Intent actionIntent = new Intent(this, c_memorization.class);
		switch (actionCode) {
		case 0: {
			// ACTION_PLAY
			actionIntent.setAction(ACTION_PLAY);
			break;
		}
		case 1: {
			// ACTION_PAUSE
			actionIntent.setAction(ACTION_PAUSE);
			break;
		}
		case 2: {
			// ACTION_NEXT
			actionIntent.setAction(ACTION_NEXT);
			break;
		}
		case 3: {
			// ACTION_PREVIOUS
			actionIntent.setAction(ACTION_PREV);
			break;
		}
		case 4: {
			// action stop
			actionIntent.setAction(ACTION_STOP);
			break;
		}
		}
		// From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is passed
		// there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return PendingIntent.getService(this, actionCode, actionIntent, PendingIntent.FLAG_IMMUTABLE);
		} else {
			return PendingIntent.getService(this, actionCode, actionIntent, 0);
		}
	}

	public final void startCurrentTrack() {
		prepareCurrentTrack();
	}

	/**
	 * Loaded once. Any exception, or running out of memory, leaves artwork null, and both
	 * notification builders then skip the large icon.
	 */
	public final void loadArtwork() {
		if (artwork == null) {
			try {
				Bitmap bitmap        = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
				artwork = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
		}
	}

	public final void startTrack() {
		prepareCurrentTrack();
	}

	/**
	 * Answers ACTION_STATUS_UPDATE with a play or pause code and refreshes the session metadata.
	 * It does nothing when no player exists.
	 */
	public final void sendPlaybackStatus() {
		if (mediaPlayer == null) {
			return;
		}
		if (isPlaying()== false) {
			broadcastStatus(BC_STATUS_PAUSE);
		} else {
			broadcastStatus(BC_STATUS_PLAY);
		}
		updateMetadata();
	}

	// noinspection deprecation
	public final boolean abandonFocus() {
		// Starts as true, so a null audioManager counts as a successful release.
		boolean abandon = true;
		try {
			// Any result other than AUDIOFOCUS_REQUEST_GRANTED, or an exception, is reported as a
			// failure.
			if (audioManager != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED != audioManager.abandonAudioFocus(this)) {
				abandon = false;
			}
		} catch (Exception e) {
		}
		return abandon;
	}

	public final void hideNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The notification is cancelled by ID before stopForeground also removes it.
		nm.cancel(NOTIFICATION_ID);
		stopForeground(true);
	}

	/**
	 * Removes every pending callback, including the self-reposting progress runnable. The handler
	 * is then nulled, so startProgressUpdates builds a fresh one.
	 */
	public final void removeHandlerCallbacks() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * Requests long-term focus with this service as the listener for later changes. Its only
	 * caller, handleIntent, does not read the result.
	 */
	public final boolean requestFocus() {
		audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The same stream as prepareCurrentTrack sets on the player.
		return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN));
	}

	/**
	 * Unlike startPlayback, this always seeks to pausedPosition and sets full volume. It sends the
	 * play status only while App.isResumed() is true, and does nothing if a call is active or
	 * playback is already running.
	 */
	public final void resumePlayback() {
		if (mediaPlayer == null) {
			prepareCurrentTrack ();
		} else if (!isInCall(this) && !isPlaying()) {
			mediaPlayer.start();
			mediaPlayer.seekTo(pausedPosition);
			mediaPlayer.setVolume(1f, 1f);
			playRequested = true;
			updateNotificationText();
			if (App.isResumed() == true) {
				broadcastStatus(BC_STATUS_PLAY);
			}
			startProgressUpdates();
			updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
		}
	}

	/**
	 * Sends a local, in-process broadcast. The "playing" extra is added only for play and pause
	 * codes, and "current_index" only for BC_STATUS_INFO_PLAY.
	 */
	public final void broadcastStatus(final int serviceType) {
		Intent intent = new Intent("from_memorization_service_to_activity");
		intent.putExtra("service_type_memorization", serviceType);
		intent.putExtra("currentFile", currentSura);
		if (serviceType == BC_STATUS_PLAY) {
			intent.putExtra("playing",true);
		} else if (serviceType == BC_STATUS_PAUSE) {
			intent.putExtra("playing",false);
		} else if (serviceType == BC_STATUS_INFO_PLAY) {
			intent.putExtra("current_index", currentIndex);
		}
		LocalBroadcastManager.getInstance(this)
				.sendBroadcast(intent);
	}

	public final void updatePlaybackState(final int state) {
		long position = 0;
		// The position is reported only while playing, so paused states carry position 0.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			position = mediaPlayer.getCurrentPosition();
		}

		PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
	    .setState(state, position, 1.0f) // Set playback state and position
	    .setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE
	            | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_REWIND
	            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
	            | PlaybackStateCompat.ACTION_FAST_FORWARD);

		// Needs the session created by setupMediaSession in onCreate.
		mediaSession.setPlaybackState(stateBuilder.build());
	}

	public class LocalBinder extends Binder {
		public c_memorization getService() {
			// Return this service so bound clients can call its methods.
			return c_memorization.this;
		}
	}

	@Override
	public void onAudioFocusChange(final int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN: {
			// resume playback
			if (mediaPlayer == null) {
				prepareCurrentTrack();
			} else if (!isInCall(this) && !isPlaying() && playRequested == true) {
				resumePlayback();
			}
			break;
		}
		// Pausing here leaves playRequested set, so a later AUDIOFOCUS_GAIN resumes. Focus changes
		// with no case, such as a loss that allows ducking, do nothing.
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
			// Lost focus: pause playback
			if (isPlaying()) {
				pausedPosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.pause();
				broadcastStatus(BC_STATUS_PAUSE);
			}
			break;
		}
		}
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return binder;
	}

	@Override
	public void onBufferingUpdate(final MediaPlayer mediaPlayer, final int percent) {
	}

	@Override
	public void onCompletion(final MediaPlayer mediaPlayer) {
		// resetPlayback runs first: it stops the player, sends BC_STATUS_STOPPED, clears
		// playRequested and posts the play-style notification before the next step.
		resetPlayback();
		// repeatRemaining was already decremented by the prepare that started this file, so a
		// value above 0 means more repeats are owed.
		if (repeatRemaining > 0) {
			this.startCurrentTrack();
		} else if (currentIndex < lastIndex) {
			currentIndex += 1;
			repeatRemaining = repeatAya;
			currentSura = Integer.parseInt(audioFiles[currentIndex].substring(0, 3));
			startCurrentTrack();
		} else if (currentIndex == lastIndex) { // begin
			groupsRemaining--;
			if (groupsRemaining > 0) {
				currentIndex = firstIndex;
				repeatRemaining = repeatAya;
				currentSura = Integer.parseInt(audioFiles[currentIndex].substring(0, 3));
				startCurrentTrack();
			} else {
				broadcastStatus(BC_COMPLETE);
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Context context;
		try {
			// Fills the name list that every index, title and key lookup depends on.
			audioFiles = getAssets().list(AUDIO_ASSET_DIR);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// firstSura comes from the first name in the list.
		firstSura = Integer.parseInt(audioFiles[0].substring(0, 3));
		loadArtwork();
		noisyReceiver   = new NoisyReceiver();
		IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		// Registered here and unregistered in onDestroy.
		registerReceiver(noisyReceiver, noisyFilter);
		context         = getApplicationContext();
		notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		suraNames = context.getResources().getStringArray(R.array.sura_names);
		if (!sessionInitialized) {
			setupMediaSession();
		}
	}

	@Override
	public void onDestroy() {
		// Teardown order: release the player, remove the notification, give up focus, unregister
		// the receiver, stop the ticker, then release the session.
		if (mediaPlayer != null) {
			releasePlayer();
		}
		stopForeground(true);
		hideNotification();
		abandonFocus();
		try {
			// An exception, such as the receiver not being registered, is ignored so teardown
			// continues.
			unregisterReceiver(noisyReceiver);
		} catch (Exception e) {
		}
		removeHandlerCallbacks();
		descriptor = null;
		mediaSession.release();
		// A session released here must not be used again.
		super.onDestroy();
		Runtime.getRuntime().gc();
	}

	/**
	 * Returning false makes MediaPlayer call onCompletion, so a playback error continues through
	 * the repeat and range logic.
	 */
	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
		return false;
	}

	@Override
	public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
		return false;
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		startPlayback();
	}

	/**
	 * A null intent stops the service unless it is playing. START_NOT_STICKY means the system does
	 * not recreate the service by itself after killing it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent == null) {
			if (!isPlaying()) {
				stopSelf();
			}
		} else {
			handleIntent(intent);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onSeekComplete(final MediaPlayer mp) {
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		// A started service may go on playing after the activity unbinds, so the session and the
		// notification are released in onDestroy.
		return super.onUnbind(intent);
	}
	
	/**
	 * Linear scan on the first six characters. If nothing matches it returns 0, so a missing start
	 * falls back to the first file and a missing end gives lastIndex 0. Every name must be at
	 * least six characters long, or substring throws.
	 */
	public final int findFileIndex(final String key) {
		for(int i = 0; i < audioFiles.length; i++) {
			if(key.equals(audioFiles[i].substring(0, 6))) {
				 return i;
			}
		}
		return 0;
	}
	
	/**
	 * Zero-pads to three digits, for example 7 becomes "007", 42 becomes "042" and 114 stays
	 * "114".
	 */
	public final String padNumber(final int num) {
		if (num < 10) {
			return "00" + num;
		} else if (num < 100) {
			return "0" + num;
		}
		return Integer.toString(num);
	}
	
    /**
     * Opens TabsLight when the notification is tapped. Before Android 12, FLAG_UPDATE_CURRENT
     * refreshes an existing intent with the same request code.
     */
    public final PendingIntent createContentIntent () {
		PendingIntent pi;
		final Context context = getApplicationContext();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pi = PendingIntent.getActivity(context, 0, new Intent(context, TabsLight.class), PendingIntent.FLAG_IMMUTABLE);
		} else {
			pi = PendingIntent.getActivity(context, 0, new Intent(context, TabsLight.class), PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return pi;
		
	}

	public final void handleIntent(final Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}

		String action = intent.getAction();
		// Actions are matched ignoring case.
		if (action.equalsIgnoreCase(PLAY_NEW_MEDIA)) {
			startSura = intent.getIntExtra("start_sura", 0);
			startAya  = intent.getIntExtra("start_aya", 0);
			endSura   = intent.getIntExtra("end_sura", 0);
			endAya    = intent.getIntExtra("end_aya", 0);
			// The repeat counts default to 1, meaning a single play of each file and of the range.
			repeatAya = intent.getIntExtra("repeat_aya", 1);
			repeatGroup = intent.getIntExtra("repeat_group", 1);

			repeatRemaining = repeatAya;
			groupsRemaining = repeatGroup;

			// For sura 2, aya 5 the key is "002" + "005" = "002005", matched against the first six
			// characters of each name.
			String startKey = padNumber(startSura) + padNumber(startAya);
			firstIndex = findFileIndex(startKey);
			currentIndex = firstIndex;
			currentSura = Integer.parseInt(audioFiles[currentIndex].substring(0, 3));

			lastIndex = findFileIndex(padNumber(endSura) + padNumber(endAya));

			// The indices and currentSura are set first because showNotification builds its title
			// from them.
			if (isForeground == false) {
				showNotification();
			}
			requestFocus();
			startTrack();
		} else if (action.equalsIgnoreCase(ACTION_PLAY)) {
			resumePlayback();
		} else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
			pausePlayback();
		} else if (action.equalsIgnoreCase(ACTION_NEXT)) {
			playNext();
		} else if (action.equalsIgnoreCase(ACTION_PREV)) {
			playPrevious();
		} else if (action.equalsIgnoreCase(ACTION_PLAY_PAUSE)) {
			if (mediaPlayer != null) {
				if (isPlaying()) {
					buildActionIntent(1);
					pausePlayback();
				} else {
					buildActionIntent(0);
					startPlayback();
				}
			}
		} else if (action.equalsIgnoreCase(ACTION_STATUS_UPDATE)) {
			sendPlaybackStatus();
		} else if (action.equalsIgnoreCase(ACTION_STOP)) {
			stopPlayback();
			stopForeground(true);
			stopSelf();
		} else if (action.equalsIgnoreCase(ACTION_STOP_SELF)) {
			stopForeground(true);
			stopSelf();
		} else {
			// Any other action, such as a media-button intent, is forwarded to the session, which
			// passes key events to the callback set in setupMediaSession.
			MediaButtonReceiver.handleIntent(mediaSession, intent);
		}
	}

	public final void prepareCurrentTrack() {
		// Decrements first, so every prepare, whether a repeat, next, previous or new range, uses
		// up one repeat.
		repeatRemaining--;
		pausedPosition = 0; // a new track starts at its beginning
		descriptor = null; // free memory
		// Either creates the player with its listeners or resets it to idle, so a new data source
		// can be set.
		resetMediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			final AssetManager assets = getAssets();
			// The asset list comes from "med" without a slash, so AUDIO_ASSET_PREFIX adds the folder back to
			// build the full asset path.
			descriptor = assets.openFd(AUDIO_ASSET_PREFIX + audioFiles[currentIndex]);
			// Sent before the data loads, so the activity learns the new current_index
			// immediately.
			broadcastStatus(BC_STATUS_INFO_PLAY);
			if (descriptor == null)
				return;
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
					descriptor.getLength());
			// MediaPlayer's setDataSource lets the caller close the descriptor once it returns.
			descriptor.close();
			// Preparation finishes asynchronously in onPrepared, which calls startPlayback.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			broadcastStatus(BC_PLAY_FAILED);
		} catch (IllegalStateException e) {
			broadcastStatus(BC_PLAY_FAILED);
		}

	}
	
    public final void setupMediaSession() {
		// Set before building the session, so onCreate never builds a second one.
		sessionInitialized = true;
		ComponentName cn = new ComponentName(this, MediaButtonReceiver.class);
		mediaSession = new MediaSessionCompat(getApplicationContext(), "QuranMediaSession", cn, null);
		mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
				| MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

		// The initial state offers only play/pause; updatePlaybackState later widens the actions.
		PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
				.setState(PlaybackStateCompat.STATE_PAUSED, 0, 0)
				.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE)
				.build();

		// Set the initial state
		mediaSession.setPlaybackState(playbackState);
		
		mediaSession.setActive(true);
		mediaSession.setCallback(new MediaSessionCompat.Callback() {

			@Override
			public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
				String action = mediaButtonIntent.getAction();
				if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
					KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
					if (event == null) {
						return super.onMediaButtonEvent(mediaButtonIntent);
					}

					// Get the key code of the button pressed
					int keyCode = event.getKeyCode();

					int keyAction = event.getAction();
					// Acts only on the first key-down of a press, so held keys and key-up events
					// do not trigger the action a second time.
					if (event.getRepeatCount() == 0 && keyAction == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_MEDIA_PLAY: {
							resumePlayback();
							break;
						}
						case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
							if (mediaPlayer != null) {
								if (isPlaying()) {
									buildActionIntent(1);
									pausePlayback();
									updateMetadata();
								} else {
									buildActionIntent(0);
									startPlayback();
								}
							}
							break;
						}
						case KeyEvent.KEYCODE_MEDIA_PAUSE: {
							pausePlayback();
							break;
						}
						case KeyEvent.KEYCODE_MEDIA_NEXT: {
							playPrevious();
							break;
						}
						case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
							playNext();
							break;
						}
						default: {
							break;
						}
						}
					}
				}
				return super.onMediaButtonEvent(mediaButtonIntent);
			}
		});

		// Notification channels exist only from Android 8.0, so the channel is created there and
		// only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannel();
		}
		
	}

	public final boolean isInCall(final Context context) {
		// Reads the current audio mode from the system on every call.
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode() == 2;
	}

	/**
	 * MediaPlayer.isPlaying can throw in some player states, so any exception counts as not
	 * playing.
	 */
	public final boolean isPlaying() {
		boolean playing = false;
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				playing = true;
			}
		} catch (Exception e) {
			playing = false;
		}
		return playing;
	}
	
	public final void pausePlayback() {
		if (isPlaying()) {
			playRequested = false;
			// The position is saved before pause, so resume and startPlayback can seek back to it.
			pausedPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
			// When the app is resumed, BC_STATUS_PAUSE is sent here and again at the end of this
			// method, so receivers may get it twice.
			if (App.isResumed() == true) {
				broadcastStatus(BC_STATUS_PAUSE);
			}
			// Replaces the foreground notification under the same ID with the play-style version.
			updateNotification();
			removeHandlerCallbacks();
			updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
			broadcastStatus(BC_STATUS_PAUSE);
		}
	}
	
	public final void updateNotification() {
		NotificationCompat.Builder builder = buildPlayNotification();
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
	
	/**
	 * For currentSura 1 the name is suraNames[0]. If building the title throws, the previous
	 * currentTitle is kept.
	 */
	public final NotificationCompat.Builder buildPlayNotification() {
		final Context context    = getApplicationContext();
		final int suraIndex      = currentSura - 1;
		try {
			currentTitle = getString(R.string.sura) + " " + suraNames[suraIndex] + " " + getString(R.string.ayah)
					+ " " + Integer.parseInt(audioFiles[currentIndex].substring(3, 6));
		} catch (Exception ignored) {
		}
		PendingIntent mainIntent  = createContentIntent();
		PendingIntent playPending = buildActionIntent(0);
		if (playNotificationBuilder == null) {
			playNotificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
			playNotificationBuilder
					.setSmallIcon(R.mipmap.ic_launcher)
					.setPriority(NotificationCompat.PRIORITY_HIGH)
					.setOngoing(true)
					.setContentTitle(getString(R.string.app_name))
					.setContentIntent(mainIntent)
					.setDeleteIntent(mainIntent)
					.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
					// navigation actions shown in the compact view
					.addAction(android.R.drawable.ic_media_previous, "", buildActionIntent(2))
					.addAction(android.R.drawable.ic_media_play, "", playPending)
					.addAction(android.R.drawable.ic_media_next, "", buildActionIntent(3))	
					.setColorized(false)
					.setWhen(0)
					.setStyle(new MediaStyle().setShowActionsInCompactView(0, 1, 2)
							.setMediaSession(mediaSession.getSessionToken()));
			
		}
		if (artwork != null) {
			// large icon
			playNotificationBuilder.setLargeIcon(artwork);
		}
		playNotificationBuilder.setContentText(currentTitle);
		return playNotificationBuilder;
	}
	
	/**
	 * Updates only the pause-style builder. If showNotification never ran, nothing is posted.
	 */
	public final void updateNotificationText() {
		try {
			currentTitle = getString(R.string.sura) + " " + suraNames[currentSura - 1] + " "
					+ getString(R.string.ayah) + " " + Integer.parseInt(audioFiles[currentIndex].substring(3, 6));
		} catch (Exception ignored) {
		}
		if (notificationBuilder != null) {
			notificationBuilder.setContentText(currentTitle);
			notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
		}
	}
	
	public final void releasePlayer() {
		if (mediaPlayer == null) {
			return;
		}
		// The player is stopped only while playing. Afterwards it is released and nulled, so the
		// next start creates a new one.
		if (isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		mediaPlayer = null;
		removeHandlerCallbacks();
	}
	
	public final void createNotificationChannel () {
		CharSequence name = getString(R.string.app_name);

		NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
		if (notificationManager.getNotificationChannel(name.toString()) == null) {
			notificationManager.createNotificationChannel(channel);
		}
	}
	
	/**
	 * startForeground needs this notification, and the ongoing flag keeps it from being swiped
	 * away while the service plays.
	 */
	public final void showNotification () {
		final Context context = getApplicationContext();
		final int suraIndex      = currentSura-1;
		try {
			currentTitle = getString(R.string.sura) + " " + suraNames[suraIndex] + " " + getString (R.string.ayah) + " "
					+ Integer.parseInt(audioFiles[currentIndex].substring(3, 6));
		} catch (Exception ignored) {
		}
		PendingIntent pausePending = buildActionIntent(1);
		PendingIntent mainIntent = createContentIntent();

		if (notificationBuilder == null) {
			notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
			notificationBuilder
					.setSmallIcon(R.mipmap.ic_launcher)
					.setPriority(NotificationCompat.PRIORITY_HIGH)
					.setOngoing(true)
					.setContentTitle(getString(R.string.app_name))
					.setContentIntent(mainIntent)
					.setDeleteIntent(mainIntent)
					.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
					// navigation actions shown in the compact view
					.addAction(android.R.drawable.ic_media_previous, "", buildActionIntent(2))
					.addAction(android.R.drawable.ic_media_pause, "", pausePending)
					.addAction(android.R.drawable.ic_media_next, "", buildActionIntent(3))
					.setColorized(false)
					.setWhen(0)
					.setStyle(new MediaStyle().setShowActionsInCompactView(0, 1, 2)
							.setMediaSession(mediaSession.getSessionToken()));
			
		}
		if (artwork != null) {
			// large icon
			notificationBuilder.setLargeIcon(artwork);
		}
		notificationBuilder.setSubText(getString(R.string.app_name));
		notificationBuilder.setContentText(currentTitle);
		startForeground(NOTIFICATION_ID, notificationBuilder.build());
		isForeground = true;
	}

	/**
	 * Moves only within the range, with no wrap-around, and restores the full repeat count before
	 * preparing. At the range end nothing happens.
	 */
	public final void playNext() {
		if (currentIndex < lastIndex) {
			currentIndex += 1;
			repeatRemaining = repeatAya;
			currentSura = Integer.parseInt(audioFiles[currentIndex].substring(0, 3));
			startCurrentTrack();
		}
	}

	public final void playPrevious() {
		if (currentIndex > firstIndex) {
			currentIndex -= 1;
			repeatRemaining = repeatAya;
			currentSura = Integer.parseInt(audioFiles[currentIndex].substring(0, 3));
			startCurrentTrack();
		}
	}
	
	/**
	 * Same steps as stopPlayback except for the status code: BC_STATUS_STOPPED here, BC_COMPLETE
	 * there. onCompletion uses this one between files.
	 */
	public final void resetPlayback () {
		if (mediaPlayer == null) {
			return;
		}
		if (isPlaying()) {
			mediaPlayer.seekTo(0);
			mediaPlayer.stop();
		}
		broadcastStatus (BC_STATUS_STOPPED);
		pausedPosition = 0;
		removeHandlerCallbacks();
		playRequested = false;
		updateNotification();
		updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
	}
	
	public final void stopPlayback () {
		if (mediaPlayer == null) {
			return;
		}
		if (isPlaying()) {
			mediaPlayer.seekTo(0);
			mediaPlayer.stop();
		}
		broadcastStatus (BC_COMPLETE);
		pausedPosition = 0;
		removeHandlerCallbacks();
		playRequested = false;
		updateNotification();
		updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
	}
	
	/**
	 * The artist field carries currentTitle. The duration is included only while playing.
	 */
	public final void updateMetadata () {
		MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_TITLE,
				getString (R.string.app_name)).putString(MediaMetadataCompat.METADATA_KEY_ARTIST,
						currentTitle).putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "");

		if (isPlaying ()) {
			builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mediaPlayer
					.getDuration());
		}
		mediaSession.setMetadata(builder.build());
	}
	
	public final void startProgressUpdates () {
		if (handler == null) {
			// Handler() binds to the calling thread's looper.
			handler = new Handler();
		}
		// The runnable reposts itself every 1000 ms until removeHandlerCallbacks clears the
		// handler. Each call posts one more such runnable onto the same handler.
		handler.post (new Runnable () {

			@Override
			public void run () {
				// Status ticks are sent only while the app is resumed.
				if (mediaPlayer != null && App.isResumed() && isPlaying()) {
					durationSeconds = mediaPlayer.getDuration () / 1000;
					broadcastStatus (BC_STATUS_INFO_PLAY);
				}
				handler.postDelayed (this, 1000L);

			}
		});

	}
	
	public final void resetMediaPlayer () {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer ();
			// The partial wake lock keeps the CPU running while audio plays with the screen off.
			// Info and buffering listeners are not registered here.
			mediaPlayer.setWakeMode (getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
			mediaPlayer.setOnPreparedListener (this);
			mediaPlayer.setOnCompletionListener (this);
			mediaPlayer.setOnErrorListener (this);
			mediaPlayer.setOnSeekCompleteListener (this);
		} else {
			try {
				mediaPlayer.reset ();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * When audio output becomes noisy, for example when headphones are unplugged, playback pauses
	 * and the activity is told why.
	 */
	public class NoisyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive (Context context, Intent intent) {
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals (intent.getAction ())) {
				pausePlayback();
				broadcastStatus (BC_AUDIO_BECOMING_NOISY);
			}
		}
	}
}
