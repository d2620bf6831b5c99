/*
 * Covers the voice recorder screen, reached from TabsLight's memorization player or opened
 * directly. The first test taps the record button in a MemorizationPlayerFragment, then builds the
 * MainActivity that the tap started, with the microphone already granted. It toggles recording on
 * and off, checking the MediaRecorder's state, source and output file and the status and button
 * text at each step. The second test opens the screen without the permission: it must ask for
 * RECORD_AUDIO, ignore the toggle, and show the ready state once the permission is granted and the
 * screen resumes.
 */
package com.allevia.voicerecorder.activities;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allevia.mtabarak.R;
import com.allevia.quran.TabsLight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;

import unnamed.MemorizationPlayerFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void recordButtonOpensTheRecorderWhichRecordsToAFileUntilStopped() {
        // The test relies on this stored tab_layout value to make TabsLight show a
        // MemorizationPlayerFragment; if none is present the loop clicks nothing and
        // getNextStartedActivity returns null.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("tab_layout", 1).commit();
        TabsLight tabs = Robolectric.buildActivity(TabsLight.class).setup().get();
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof MemorizationPlayerFragment) ((MemorizationPlayerFragment) f).recordButton.performClick();
        }
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // The permission is granted before the recorder screen is built, so it starts ready
        // instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity recorder = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        TextView status = recorder.findViewById(R.id.recorder_status);
        Button toggle = recorder.findViewById(R.id.recorder_toggle);
        assertEquals(app.getString(R.string.recorder_ready), status.getText().toString());

        toggle.performClick();
        // recorderPage.recorder is the live MediaRecorder; its shadow exposes the state, audio
        // source and output path.
        ShadowMediaRecorder mic = shadowOf(recorder.recorderPage.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
        File file = new File(mic.getOutputPath());
        // The output file sits directly in the app's private files directory.
        assertEquals(app.getFilesDir(), file.getParentFile());
        assertEquals(app.getString(R.string.recorder_recording), status.getText().toString());
        assertEquals(app.getString(R.string.recorder_stop), toggle.getText().toString());

        toggle.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
        // Stopping releases the recorder and clears the field, so the next start builds a new one.
        assertNull(recorder.recorderPage.recorder);
        // The saved text takes the recorded file's name as its format argument.
        assertEquals(app.getString(R.string.recorder_saved, file.getName()), status.getText().toString());
        assertEquals(app.getString(R.string.recorder_start), toggle.getText().toString());
    }

    @Test
    public void withoutTheMicrophoneItAsksAndRecordsNothingUntilGranted() {
        // No permission is granted here, so setup shows the permission text and requests
        // RECORD_AUDIO alone.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity recorder = controller.get();
        TextView status = recorder.findViewById(R.id.recorder_status);
        assertEquals(app.getString(R.string.recorder_permission), status.getText().toString());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(recorder).getLastRequestedPermission().requestedPermissions);
        recorder.findViewById(R.id.recorder_toggle).performClick();
        // A tap without the permission creates no recorder.
        assertNull(recorder.recorderPage.recorder);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Pausing and resuming makes the screen check the permission again and switch to the ready
        // text.
        controller.pause().resume();
        assertEquals(app.getString(R.string.recorder_ready), status.getText().toString());
    }
}
