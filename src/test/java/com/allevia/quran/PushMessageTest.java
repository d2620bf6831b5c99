/*
 * Feeds RemoteMessage objects straight into MyFirebaseMessagingService.onMessageReceived and
 * inspects what reaches the notification manager shadow, the saved intent behind each
 * PendingIntent and the default shared preferences. When a message carries both a data payload and
 * a notification payload, the data payload wins, and the two kinds order their action buttons
 * differently. Sending an action's PendingIntent and then idling the main looper runs the
 * receiver, so its effects (a share chooser, a dismissed notification) can be checked. The tests
 * also cover the "receive_notification" switch, the "hadith" flag that saves a message, and the
 * topic subscription made when a new token arrives.
 */
package com.allevia.quran;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

// Push messages become notifications whose buttons reach NotificationReceiver.
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MyFirebaseMessagingService service;
    private ShadowNotificationManager notes;

    @Before
    public void setUp() {
        // create() runs the service lifecycle so the service is attached to the application before
        // any message arrives.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Arguments alternate key and value, so data("title", "T", "message", "M") gives {title=T,
     * message=M}; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    static Map<String, String> data(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private Notification only() {
        // Asserting exactly one catches a message that posts twice as well as one that posts
        // nothing.
        assertEquals(1, notes.getAllNotifications().size());
        return notes.getAllNotifications().get(0);
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into "null" instead of throwing, so an absent field
        // fails as a plain mismatch.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    private static Intent saved(PendingIntent pendingIntent) {
        // The shadow returns the intent the PendingIntent was built from, so its target and extras
        // can be checked without sending it.
        return shadowOf(pendingIntent).getSavedIntent();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void dataMessageBecomesTextNotificationAndNewTokenSubscribesToAppTopic() {
        // A null second argument means no notification payload; the data keys "title" and
        // "message" fill the title, the text, the big text and the open intent.
        service.onMessageReceived(new RemoteMessage(data("title", "Hadith", "message", "Be kind"), null));
        Notification n = only();
        assertEquals("admin_channel", n.getChannelId());
        // The channel must be registered with the manager, not merely named on the notification.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("admin_channel"));
        assertEquals("Hadith", text(n, Notification.EXTRA_TITLE));
        assertEquals("Be kind", text(n, Notification.EXTRA_TEXT));
        assertEquals("Be kind", text(n, Notification.EXTRA_BIG_TEXT));
        Intent open = saved(n.contentIntent);
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Hadith", open.getStringExtra("title"));
        assertEquals("Be kind", open.getStringExtra("message"));

        // topics is a field on the messaging instance; clearing it first proves that onNewToken
        // made the subscription.
        FirebaseMessaging.getInstance().topics.clear();
        service.onNewToken("token");
        assertTrue(FirebaseMessaging.getInstance().topics.contains("com.allevia.mtabarak"));
    }

    @Test
    public void shareButtonSharesMessageAndDismissesNotification() throws Exception {
        service.onMessageReceived(new RemoteMessage(null, new RemoteMessage.Notification("Hadith", "Be kind")));
        // For a notification-only payload actions[0] is Share; sending it queues the broadcast,
        // which runs when the looper idles.
        only().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Be kind", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Hadith", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Sharing also cancels the notification it came from.
        assertTrue(notes.getAllNotifications().isEmpty());
    }

    @Test
    public void switchedOffShowsAndSavesNothing() {
        prefs().edit().putBoolean("receive_notification", false).commit();
        // Even with "hadith" set to "true", the switched-off preference blocks saving as well as
        // showing, for data and notification payloads alike.
        service.onMessageReceived(new RemoteMessage(data("title", "T", "message", "M", "hadith", "true"), null));
        service.onMessageReceived(new RemoteMessage(null, new RemoteMessage.Notification("T", "M")));
        assertTrue(notes.getAllNotifications().isEmpty());
        assertFalse(prefs().contains("saved_hadith_message"));
    }

    @Test
    public void dataPayloadWinsWithDeleteThenShareNotificationPayloadHasShareThenDelete() throws Exception {
        service.onMessageReceived(new RemoteMessage(
                data("title", "T", "message", "M", "ButtonColor", "#112233"),
                new RemoteMessage.Notification("Other", "Ignored")));
        Notification n = only();
        assertEquals("T", text(n, Notification.EXTRA_TITLE));
        // "#112233" is parsed as an opaque colour, 0xFF112233, which becomes the notification's
        // accent colour.
        assertEquals(0xFF112233, n.color);
        // Data payloads put Delete first and Share second.
        assertEquals("Delete", n.actions[0].title.toString());
        assertEquals("DELETE", saved(n.actions[0].actionIntent).getAction());
        Intent share = saved(n.actions[1].actionIntent);
        assertEquals("Share", n.actions[1].title.toString());
        assertEquals("SHARE", share.getAction());
        // Action intents are explicit broadcasts to NotificationReceiver, told apart by their
        // action string and carrying the message as an extra.
        assertEquals(NotificationReceiver.class.getName(), share.getComponent().getClassName());
        assertEquals("M", share.getStringExtra("message"));

        // DELETE dismisses the notification and opens nothing.
        n.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notes.getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A notification-only payload fills the title and message roles from its title and body,
        // and orders its buttons Share then Delete.
        service.onMessageReceived(new RemoteMessage(null, new RemoteMessage.Notification("T2", "B2")));
        n = only();
        assertEquals("admin_channel", n.getChannelId());
        assertEquals("T2", text(n, Notification.EXTRA_TITLE));
        assertEquals("B2", text(n, Notification.EXTRA_BIG_TEXT));
        assertEquals("B2", saved(n.contentIntent).getStringExtra("message"));
        assertEquals("SHARE", saved(n.actions[0].actionIntent).getAction());
        assertEquals("DELETE", saved(n.actions[1].actionIntent).getAction());
    }

    @Test
    public void hadithSavedOnlyWhenFlagIsTrue() {
        // The flag is compared case-sensitively, so "TRUE" saves nothing.
        service.onMessageReceived(new RemoteMessage(data("title", "T1", "message", "M1", "hadith", "TRUE"), null));
        assertFalse(prefs().contains("saved_hadith_message"));
        service.onMessageReceived(new RemoteMessage(data("title", "T2", "message", "M2", "hadith", "true"), null));
        // A later message without the flag leaves the saved hadith untouched, so "M2" and "T2"
        // remain.
        service.onMessageReceived(new RemoteMessage(data("title", "T3", "message", "M3"), null));
        assertEquals("M2", prefs().getString("saved_hadith_message", null));
        assertEquals("T2", prefs().getString("saved_hadith_title", null));
    }
}
