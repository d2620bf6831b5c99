/*
 * Shows a pushed message full screen. onCreate reads title, message and an optional img_url from
 * the launching intent's extras, binds the views and starts a background image download; with no
 * extras it finishes, first starting SplashActivity if it is alone in its task. Six buttons send
 * the message URL-encoded, with source language ar, to a remote translation address through
 * TranslateTask, which swaps the text for a loading animation and then for the JSON result. The
 * message field keeps the original text while messageView may show a translation or an offline
 * notice, and AdManager follows the activity's pause, resume and destroy calls.
 */
package com.allevia.quran;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.allevia.mtabarak.R;
import com.solravia.data.google.SplashActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import unnamed.ConfigDecoder;
import unnamed.AdManager;

public class NotificationActivity extends Activity {

    public String title;
    /**
     * The original text; translations change only messageView, so every translation and the
     * offline share start from this value.
     */
    public String message;
    /**
     * onCreate overwrites this with the extra, which may be null; loadImage runs only for a
     * non-null, non-empty value.
     */
    public String imageUrl = "";
    public TextView titleView;
    public TextView messageView;
    public ImageView headerImage;
    /**
     * Loading animation shown in place of messageView while a translation runs.
     */
    public LottieAnimationView translateLoader;
    public AdManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hadith);
        // Ads are set up before the extras are checked, so this also happens when the activity
        // finishes at once.
        adManager = new AdManager();
        adManager.initAds(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            message = bundle.getString("message");
            imageUrl = bundle.getString("img_url");

            // bindViews must come before the setText calls because it assigns titleView and
            // messageView.
            bindViews();
            titleView.setText(title);
            messageView.setText(message);

            if (imageUrl != null) {
                if (!imageUrl.isEmpty()) {
                    loadImage();
                }
            }
        } else {
            // If this is the task root, start the main activity before finishing
            if (isTaskRoot()) {
                // Without extras there is nothing to show; SplashActivity starts only when
                // finishing would leave the task empty.
                Intent intent = new Intent(this.getApplicationContext(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Looks up the views of the hadith layout and wires the back, share and six translate buttons.
     * It assigns titleView, headerImage and translateLoader as well as messageView, so it must run
     * before any of them is used.
     */
    public final void bindViews() {

        titleView = findViewById(R.id.hadith_title);
        messageView = findViewById(R.id.hadith_message);
        Button backButton = findViewById(R.id.hadith_back);
        headerImage = findViewById(R.id.hadith_image);
        Button shareButton = findViewById(R.id.hadith_share);

        Button translateToEn = findViewById(R.id.hadith_translate_en);
        Button translateToFr = findViewById(R.id.hadith_translate_fr);
        Button translateToEs = findViewById(R.id.hadith_translate_es);
        Button translateToRu = findViewById(R.id.hadith_translate_ru);
        Button translateToUr = findViewById(R.id.hadith_translate_ur);
        Button translateToInd = findViewById(R.id.hadith_translate_ind);
        translateLoader = findViewById(R.id.hadith_googl_translate);

        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the finger's lift acts, so one tap starts the main app once.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Only start main app if this is the root activity
                if (isTaskRoot()) {
                    // Here the main app is TabsLight, while the back key and the empty-extras path
                    // start SplashActivity.
                    Intent intent = new Intent(getApplicationContext(), TabsLight.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                finish();
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });

        shareButton.setOnClickListener(this::onShareClicked);
        translateToEn.setOnClickListener(this::translateToEnglish);
        translateToFr.setOnClickListener(this::translateToFrench);
        translateToEs.setOnClickListener(this::translateToSpanish);
        translateToRu.setOnClickListener(this::translateToRussian);
        translateToUr.setOnClickListener(this::translateToUrdu);
        translateToInd.setOnClickListener(this::translateToIndonesian);
    }

    /**
     * When the offline notice is on screen the original message is shared instead; otherwise
     * whatever is shown, original or translation, is shared.
     */
    private void onShareClicked(View v) {
        if (messageView.getText().toString().equals(getString(R.string.no_internet_connection))) {
            shareText(this, message, title);
        } else {
            shareText(this, messageView.getText().toString(), title);
        }
    }

    /**
     * Offline, the notice replaces the text and no request is made. An encoding failure leaves
     * encodedMessage empty, so the request then carries no source text.
     */
    private void translateToEnglish(View v) {
        if (!App.isNetworkAvailable(this)) {
            messageView.setText(getString(R.string.no_internet_connection));
        } else {
            String encodedMessage = "";
            try {
                encodedMessage = URLEncoder.encode(message, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                // The decoded string is the prefix to which the encoded text and language
                // parameters are appended; e.g. text "a b" gives prefix +
                // "a+b&sourcelanguage=ar&target=en". If decode throws IllegalArgumentException, no
                // task starts.
                String baseUrl = ConfigDecoder.decode("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181");
                String url = baseUrl + encodedMessage + "&sourcelanguage=ar&target=en";
                // An AsyncTask instance can execute only once, so each tap creates a new one.
                new TranslateTask().execute(url);
            } catch (IllegalArgumentException e) {
                // Handle decoding error silently
            }
        }
    }

    /**
     * Same steps as translateToEnglish with target fr.
     */
    private void translateToFrench(View v) {
        if (!App.isNetworkAvailable(this)) {
            messageView.setText(getString(R.string.no_internet_connection));
        } else {
            String encodedMessage = "";
            try {
                encodedMessage = URLEncoder.encode(message, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                String baseUrl = ConfigDecoder.decode("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181");
                String url = baseUrl + encodedMessage + "&sourcelanguage=ar&target=fr";
                new TranslateTask().execute(url);
            } catch (IllegalArgumentException e) {
                // Handle decoding error silently
            }
        }
    }

    /**
     * Same steps as translateToEnglish with target es.
     */
    private void translateToSpanish(View v) {
        if (!App.isNetworkAvailable(this)) {
            messageView.setText(getString(R.string.no_internet_connection));
        } else {
            String encodedMessage = "";
            try {
                encodedMessage = URLEncoder.encode(message, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                String baseUrl = ConfigDecoder.decode("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181");
                String url = baseUrl + encodedMessage + "&sourcelanguage=ar&target=es";
                new TranslateTask().execute(url);
            } catch (IllegalArgumentException e) {
                // Handle decoding error silently
            }
        }
    }

    /**
     * Same steps as translateToEnglish with target ru.
     */
    private void translateToRussian(View v) {
        if (!App.isNetworkAvailable(this)) {
            messageView.setText(getString(R.string.no_internet_connection));
        } else {
            String encodedMessage = "";
            try {
                encodedMessage = URLEncoder.encode(message, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                String baseUrl = ConfigDecoder.decode("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181");
                String url = baseUrl + encodedMessage + "&sourcelanguage=ar&target=ru";
                new TranslateTask().execute(url);
            } catch (IllegalArgumentException e) {
                // Handle decoding error silently
            }
        }
    }

    /**
     * Same steps as translateToEnglish with target ur.
     */
    private void translateToUrdu(View v) {
        if (!App.isNetworkAvailable(this)) {
            messageView.setText(getString(R.string.no_internet_connection));
        } else {
            String encodedMessage = "";
            try {
                encodedMessage = URLEncoder.encode(message, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                String baseUrl = ConfigDecoder.decode("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181");
                String url = baseUrl + encodedMessage + "&sourcelanguage=ar&target=ur";
                new TranslateTask().execute(url);
            } catch (IllegalArgumentException e) {
                // Handle decoding error silently
            }
        }
    }

    /**
     * Same steps as translateToEnglish with target id.
     */
    private void translateToIndonesian(View v) {
        if (!App.isNetworkAvailable(this)) {
            messageView.setText(getString(R.string.no_internet_connection));
        } else {
            String encodedMessage = "";
            try {
                encodedMessage = URLEncoder.encode(message, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                String baseUrl = ConfigDecoder.decode("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181");
                String url = baseUrl + encodedMessage + "&sourcelanguage=ar&target=id";
                new TranslateTask().execute(url);
            } catch (IllegalArgumentException e) {
                // Handle decoding error silently
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class TranslateTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... params) {
            try {
                // Only the first argument is used.
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setUseCaches(false);

                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                try {
                    StringBuffer stringBuffer = new StringBuffer();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // readLine strips line ends, so a newline is added back after each line.
                        stringBuffer.append(line + "\n");
                    }

                    return stringBuffer.toString();
                } finally {
                    bufferedReader.close();
                    urlConnection.disconnect();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A bad URL or I/O error returns null; onPostExecute then restores the views and the
            // JSON parse throws, leaving the earlier text.
            return null;
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);

            // The loader is hidden and the text shown again before parsing, so a failed request
            // still brings the message view back.
            translateLoader.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);

            try {
                String result = new JSONObject(response).getString("result");

                // A result under ten characters, e.g. an empty string, counts as a failure and
                // shows the translation_problem string instead.
                if (result.length() < 10) {
                    result = getString(R.string.translation_problem);
                }

                messageView.setText(result);

            } catch (Exception e) {
                // Translation parsing failed - will be handled gracefully
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, hiding the text while the request is
            // pending.
            translateLoader.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Ads are released before super.onDestroy, and adManager is cleared so later callbacks
            // skip it.
            if (adManager != null) {
                adManager.destroyAds();
            }
            adManager = null;
        } catch (Exception e) {}
        super.onDestroy();
        // Only asks the VM for a collection after teardown; it may be ignored.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onBackPressed() {
        // If not the root activity, just finish to go back to main app
        if (isTaskRoot()) {
            // Same rule as the empty-extras path: SplashActivity starts only when this is the
            // task's last activity.
            Intent intent = new Intent(this.getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onPause() {
        if (adManager != null) {
            // The native ad timer stops while the activity is hidden, and onResume reloads the ad;
            // both check for null because onDestroy clears the field.
            adManager.cancelNativeTimer();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        App.markResumed();
        super.onResume();
        if (adManager != null) {
            adManager.reloadNativeAd1();
        }
    }

    /**
     * The task reads imageUrl from the activity field, not from execute arguments, so none are
     * passed.
     */
    public final void loadImage() {
        new ImageLoadTask(getApplicationContext()).execute();
    }

    @SuppressLint("StaticFieldLeak")
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        public Context context;

        public ImageLoadTask(Context context) {
            this.context = context;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            try {
                if (imageUrl == null)
                    return null;
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                // Connect and read each wait up to 75000 ms, as in the notification service.
                connection.setConnectTimeout(75000);
                connection.setReadTimeout(75000);
                connection.setDoInput(true);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                try {
                    // null when the bytes are not an image, and onPostExecute then leaves
                    // headerImage hidden as it was.
                    return BitmapFactory.decodeStream(inputStream);
                } finally {
                    inputStream.close();
                    connection.disconnect();
                }

            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    RelativeLayout headerLayout = findViewById(R.id.header_layout);
                    // post queues the sizing on the view's message queue so it runs after the
                    // header has been measured; read earlier, the sizes could still be zero.
                    headerLayout.post(() -> {
                        // Get layout dimensions
                        int layoutWidth = headerLayout.getWidth();
                        // E.g. a 1080x600 header gives an image of 972x450, with integer division
                        // dropping any fraction.
                        int layoutHeight = headerLayout.getHeight();
                        
                        // Calculate 90% width and 75% height
                        int imageWidth = (layoutWidth * 90) / 100;
                        int imageHeight = (layoutHeight * 75) / 100;
                        
                        // Set image size before loading the bitmap
                        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
                                imageWidth,
                                imageHeight
                        );
                        headerImage.setLayoutParams(imageLayoutParams);
                        headerImage.setImageBitmap(result);
                        headerImage.setVisibility(View.VISIBLE);
                    });
                } catch (Exception e) {
                    // Showing the image failed - will be handled gracefully
                }
            }
        }
    }

    /**
     * Sends text and title as plain text through a chooser titled with the app name; NEW_TASK on
     * both intents lets any passed context start them.
     */
    public final void shareText(Context context, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooserIntent = Intent.createChooser(intent, context.getString(R.string.app_name));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }
}
