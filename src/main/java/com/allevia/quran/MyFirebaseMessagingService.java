/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications that open
 * NotificationActivity, unless the user has stored false for the receive_notification preference.
 * Data-map messages go through showNotification, which may download an image and, without one,
 * adds delete and share buttons. Notification-payload messages go through
 * showNotificationFromPayload, which adds share and delete buttons. Title, text, image URL, color,
 * context, preferences and the scaled launcher icon sit in instance fields that onMessageReceived
 * fills before either builder reads them, so the builders depend on that setup having run first.
 * Messages flagged hadith="true" also have their text and title saved to default shared
 * preferences, and each new token renews a topic subscription named after the package.
 */
package com.allevia.quran;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.allevia.mtabarak.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public boolean hasData = false;
    /**
     * Title, text and image URL of the message being handled; the builders read these fields
     * rather than parameters, so they hold whatever the last message set.
     */
    public String title;
    public String message;
    public String imageUrl;
    /**
     * Application context set in onMessageReceived; the builders use it for system services,
     * intents and strings, so it must be set before they run.
     */
    public Context context;
    public SharedPreferences prefs;
    /**
     * Launcher icon at a third of its size, decoded once and kept for later messages on this
     * service instance; while null, no large icon is set.
     */
    public Bitmap largeIcon;
    /**
     * Accent color for both builders; it starts green and changes only when a data message carries
     * a parseable ButtonColor, so that color stays for later messages of either kind.
     */
    public int buttonColor = Color.GREEN;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference defaults to true, so notifications show until the user stores false.
        boolean received = prefs.getBoolean("receive_notification", true);
        if (!received) {
            return;
        }

        context = getApplicationContext();

        // Load large icon
        loadLargeIcon();

        // A non-empty data map takes priority, and the notification payload is then ignored
        // because hasData is set; it is cleared first so an earlier message does not carry over.
        hasData = false;
        if (message.getData().size() > 0) {
            hasData = true;
            title = message.getData().get("title");
            this.message = message.getData().get("message");
            imageUrl = message.getData().get("img_url");
            try {
                // parseColor takes forms such as #RRGGBB; a missing or malformed value throws, the
                // empty catch swallows it, and the previous color stays.
                buttonColor = Color.parseColor(message.getData().get("ButtonColor"));
            } catch (Exception e) {

            }
            Bitmap picture = null;
            // The image is fetched synchronously before posting; a failure leaves picture null and
            // the text style is used instead.
            try {
                if (imageUrl != null) {
                    URL url = new URL(imageUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Connect and read each wait up to 75000 ms (75 seconds), and the notification
                    // is posted only after this download ends.
                    conn.setConnectTimeout(75000);
                    conn.setReadTimeout(75000);
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream inputStream = conn.getInputStream();
                    try {
                        // decodeStream returns null for bytes it cannot decode, which also falls
                        // back to the text style.
                        picture = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        inputStream.close();
                        conn.disconnect();
                    }

                }
            } catch (IOException e) {
                // Image download failed - will be handled gracefully
            }

            showNotification(picture);

            // Only the exact string "true" stores the text; each later flagged message overwrites
            // both saved keys.
            String hadith = message.getData().get("hadith");
            if (hadith != null && hadith.equals("true")) {
                saveToPreferences("saved_hadith_message", this.message);
                saveToPreferences("saved_hadith_title", title);
            }
        }
        if (!hasData && message.getNotification() != null) {
            showNotificationFromPayload(message);
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token argument is not used; only the subscription to the topic named after the
        // package id is renewed.
        FirebaseMessaging.getInstance()
                .subscribeToTopic(getApplicationContext().getPackageName());
    }

    /**
     * Builds the notification for data messages from the title, message and imageUrl fields. An
     * image switches to BigPictureStyle with no buttons; without one it uses BigTextStyle with
     * delete and share buttons handled by NotificationReceiver. Any exception stops the
     * notification silently.
     */
    public final void showNotification(Bitmap image) {
        try {
            Random random = new Random();
            // An id from 0 to 59999 serves as notification id and content request code, and
            // travels with the button intents so the receiver can address this notification.
            int notificationId = random.nextInt(60000);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, NotificationActivity.class);
            // These extra keys are the ones NotificationActivity reads in onCreate; a non-empty
            // img_url makes it download the image again.
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("message", message);
            bundle.putString("img_url", imageUrl);
            intent.putExtras(bundle);
            // NEW_TASK lets the activity start from a non-activity context; CLEAR_TOP with
            // SINGLE_TOP reuses a NotificationActivity already on top instead of stacking another.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
            );
            // FLAG_IMMUTABLE keeps the content intent fixed. FLAG_ONE_SHOT lets it fire only once.
            // The notification id as request code keeps each notification's extras apart.
            int pendingIntentFlags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent contentPendingIntent = PendingIntent.getActivity(
                    context, notificationId, intent, pendingIntentFlags);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The channel id here must match the one created below, where Android 8 and above
            // place the notification.
            NotificationCompat.Builder notifier = new NotificationCompat.Builder(context, "admin_channel")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setColor(buttonColor)
                    .setSubText(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(contentPendingIntent);
            if (image != null) {
                notifier.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(message));
            } else {
                notifier.setStyle(new NotificationCompat.BigTextStyle().bigText(message)
                        .setSummaryText(context.getString(R.string.app_name)));
            }
            if (largeIcon != null) {
                notifier.setLargeIcon(largeIcon);
            }
            // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent. Request codes
            // come from uptimeMillis cast to int, and SHARE and DELETE differ by action, so the
            // two buttons stay distinct even if both codes are equal.
            int pendingIntentFlagsButton = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            if (image == null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction("SHARE");
                shareIntent.putExtra("message", message);
                shareIntent.putExtra("title", title);
                shareIntent.putExtra("notificationId", notificationId);
                shareIntent.setClass(context, NotificationReceiver.class);
                PendingIntent shareButton = PendingIntent.getBroadcast(
                        context, (int) SystemClock.uptimeMillis(), shareIntent, pendingIntentFlagsButton);

                Intent deleteButtonIntent = new Intent();
                deleteButtonIntent.setAction("DELETE");
                deleteButtonIntent.putExtra("notificationId", notificationId);
                deleteButtonIntent.setClass(context, NotificationReceiver.class);
                PendingIntent deleteButton = PendingIntent.getBroadcast(
                        context, (int) SystemClock.uptimeMillis(), deleteButtonIntent, pendingIntentFlagsButton);

                // The first action added here is the delete button.
                NotificationCompat.Action deleteAction = new NotificationCompat.Action.Builder(0, getString(R.string.delete), deleteButton)
                        .setAllowGeneratedReplies(true)
                        .build();

                notifier.addAction(deleteAction);
                notifier.addAction(0, getString(R.string.share_notification), shareButton);
            }
            // Creating a channel that already exists does not reset the user's settings for it, so
            // this runs on every message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(
                        new NotificationChannel("admin_channel", "Quran", NotificationManager.IMPORTANCE_DEFAULT));
            }
            // Posting under a fresh random id adds a new notification for each message instead of
            // replacing the previous one.
            manager.notify(notificationId, notifier.build());
        } catch (Exception e) {
            // Notification creation failed - will be handled gracefully
        }
    }


    /**
     * Decodes the launcher icon and scales it to a third on each axis, e.g. 192x192 becomes 64x64.
     * Any exception or OutOfMemoryError, including one from a null decode result, leaves largeIcon
     * null, so the next message tries again.
     */
    public final void loadLargeIcon() {
        if (largeIcon == null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                largeIcon = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3, true);
            } catch (Exception e) {
                // Large icon loading failed - will be handled gracefully
            } catch (OutOfMemoryError e) {
                // Large icon loading failed - will be handled gracefully
            }
        }
    }

    /**
     * commit writes synchronously and blocks until the value is stored; prefs must already be set
     * by onMessageReceived.
     */
    public final void saveToPreferences(String key, String value) {
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(key, value);
        prefEditor.commit();
    }

    /**
     * Builds the notification for messages with a notification payload from its title and body,
     * storing them when the data map flags hadith. No image is loaded and the content intent
     * carries no img_url, so NotificationActivity shows text only. Any exception stops the
     * notification silently.
     */
    public final void showNotificationFromPayload(RemoteMessage message) {
        try {
            title = message.getNotification().getTitle();
            this.message = message.getNotification().getBody();
            String hadith = message.getData().get("hadith");
            if (hadith != null && hadith.equals("true")) {
                saveToPreferences("saved_hadith_message", this.message);
                saveToPreferences("saved_hadith_title", title);
            }
            Random random = new Random();
            // Same 0 to 59999 id scheme as showNotification, shared by the content intent and both
            // buttons.
            int notificationId = random.nextInt(60000);
            Intent intent = new Intent(context, NotificationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("message", this.message);
            intent.putExtras(bundle);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
            );
            int pendingIntentFlags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent contentPendingIntent = PendingIntent.getActivity(
                    context, notificationId, intent, pendingIntentFlags);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(this.message);
            bigTextStyle.setSummaryText(context.getString(R.string.app_name));
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this, "admin_channel")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSubText(context.getString(R.string.app_name))
                    .setContentTitle(title)
                    .setColor(buttonColor)
                    .setContentText(this.message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(contentPendingIntent)
                    .setStyle(bigTextStyle);
            if (largeIcon != null) {
                notBuilder.setLargeIcon(largeIcon);
            }
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            int pendingIntentFlagsButton = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

            Intent shareIntent = new Intent();
            shareIntent.setAction("SHARE");
            shareIntent.putExtra("message", this.message);
            shareIntent.putExtra("title", title);
            shareIntent.putExtra("notificationId", notificationId);
            shareIntent.setClass(context, NotificationReceiver.class);
            PendingIntent shareButton = PendingIntent.getBroadcast(
                    context, (int) SystemClock.uptimeMillis(), shareIntent, pendingIntentFlagsButton);

            Intent deleteButtonIntent = new Intent();
            deleteButtonIntent.setAction("DELETE");
            deleteButtonIntent.putExtra("notificationId", notificationId);
            deleteButtonIntent.setClass(context, NotificationReceiver.class);
            PendingIntent deleteButton = PendingIntent.getBroadcast(
                    context, (int) SystemClock.uptimeMillis(), deleteButtonIntent, pendingIntentFlagsButton);

            // Here share is the first action and delete the second, the reverse of the order in
            // showNotification.
            NotificationCompat.Action shareAction = new NotificationCompat.Action.Builder(0, getString(R.string.share_notification), shareButton)
                    .setAllowGeneratedReplies(true)
                    .build();

            notBuilder.addAction(shareAction);
            notBuilder.addAction(0, getString(R.string.delete), deleteButton);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("admin_channel", "Quran", NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }
            manager.notify(notificationId, notBuilder.build());
        } catch (Exception e) {
            // Notification creation failed - will be handled gracefully
        }
    }

}
