/*
 * Hosts the recorder page, a view from the layout. Its views are wired once, its status is
 * refreshed on every resume, including the return from the permission dialog, and a running
 * recording is stopped on destroy.
 */
package com.allevia.voicerecorder.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.mtabarak.R;
import com.allevia.voicerecorder.fragments.RecorderFragment;

/**
 * The voice recorder, opened from the memorization screen's record button.
 */
public class MainActivity extends AppCompatActivity {
    public RecorderFragment recorderPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_recorder);
        recorderPage = findViewById(R.id.recorder_page);
        recorderPage.initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        recorderPage.loadContent();
    }

    @Override
    public void onDestroy() {
        // stopRecording needs a live recorder, so it runs only while one is set.
        if (recorderPage.recorder != null) {
            recorderPage.stopRecording();
        }
        super.onDestroy();
    }
}
