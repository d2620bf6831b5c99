/*
 * Records from the microphone into an AAC file in MPEG-4 in the app's internal files directory.
 * The recorder field doubles as the state: null means idle, so the toggle button starts a
 * recording when it is null and stops it otherwise. Without the RECORD_AUDIO permission, both
 * loadContent and startRecording ask for it instead of recording.
 */
package com.allevia.voicerecorder.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.allevia.mtabarak.R;

import java.io.File;
import java.io.IOException;

/**
 * The recorder page: records the user's voice into a file in the app's storage until stopped.
 */
public class RecorderFragment extends MyViewPagerFragment {
    public MediaRecorder recorder;
    public File outputFile;
    public TextView statusView;
    public Button toggleButton;

    public RecorderFragment(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void initViews() {
        statusView = findViewById(R.id.recorder_status);
        toggleButton = findViewById(R.id.recorder_toggle);
        toggleButton.setOnClickListener(view -> {
            if (recorder == null) {
                startRecording();
            } else {
                stopRecording();
            }
        });
    }

    /** Asks for the microphone while it is not granted; otherwise shows that recording can start. */
    @Override
    public void loadContent() {
        if (!hasPermission()) {
            statusView.setText(R.string.recorder_permission);
            // The view's context must be an Activity for this cast; request code 1 marks this
            // request in the result.
            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else if (recorder == null) {
            statusView.setText(R.string.recorder_ready);
        }
    }

    public final boolean hasPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    public final void startRecording() {
        if (!hasPermission()) {
            loadContent();
            return;
        }
        // Each take gets a new name from the current time in milliseconds, as in
        // recording_<millis>.m4a, so separate takes land in separate files.
        outputFile = new File(getContext().getFilesDir(), "recording_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        // MediaRecorder needs the source, then the format, then the encoder and output file, all
        // before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(outputFile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | IllegalStateException e) {
            // On a failed prepare or start the recorder is freed and set back to null, so the next
            // tap tries to start again.
            recorder.release();
            recorder = null;
            statusView.setText(R.string.text_reading_failed);
            return;
        }
        statusView.setText(R.string.recorder_recording);
        toggleButton.setText(R.string.recorder_stop);
    }

    public final void stopRecording() {
        // Requires recorder to be set; MainActivity checks that before calling this on destroy.
        recorder.stop();
        recorder.release();
        recorder = null;
        // The saved file's name fills the placeholder of the recorder_saved string.
        statusView.setText(getContext().getString(R.string.recorder_saved, outputFile.getName()));
        toggleButton.setText(R.string.recorder_start);
    }
}
