/*
 * Drives NotificationActivity the way a push does: a message with title and message data goes
 * through MyFirebaseMessagingService, and the content intent of the first posted notification
 * opens the activity. The tests check the texts shown, the share chooser, a single launch of the
 * main screen from the back button, the offline notice of each translate button, and a start with
 * no extras.
 */
package com.allevia.quran;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.allevia.mtabarak.R;
import com.google.firebase.messaging.RemoteMessage;
import com.solravia.data.google.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The hadith screen opened from a push notification. Translation is only tried without a
// network: its server is never contacted in tests.
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private NotificationActivity openFromNotification(String title, String message) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(PushMessageTest.data("title", title, "message", message), null));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 expects this message's notification to be the first posted; the saved intent is
        // the one its pending intent would deliver.
        Intent intent = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    private static Intent sharedIntent(NotificationActivity activity) {
        activity.findViewById(R.id.hadith_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share goes out wrapped in a chooser, so the wrapped share intent is read from the
        // chooser's EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showsHadithAndSharesIt() {
        NotificationActivity activity = openFromNotification("Hadith", "Be kind");
        assertEquals("Hadith", ((TextView) activity.findViewById(R.id.hadith_title)).getText().toString());
        assertEquals("Be kind", ((TextView) activity.findViewById(R.id.hadith_message)).getText().toString());
        Intent share = sharedIntent(activity);
        assertEquals("Be kind", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Hadith", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // One tap (touch down, then up) on the back button opens the main screen once.
        View back = activity.findViewById(R.id.hadith_back);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Arguments are down time 0, event time 0, the action, x 1, y 1 and no meta state;
            // both events go to the same view, so together they make one tap.
            back.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        assertEquals(TabsLight.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second start would show up here, so this proves the tap opened only one screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkEveryTranslateShowsNoticeAndShareKeepsOriginal() {
        // A null active network makes App.isNetworkAvailable return false, so every translate
        // button takes the no-network path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NotificationActivity activity = openFromNotification("Hadith", "Be kind");
        TextView message = activity.findViewById(R.id.hadith_message);
        String notice = activity.getString(R.string.no_internet_connection);
        for (int id : new int[] {R.id.hadith_translate_en, R.id.hadith_translate_fr, R.id.hadith_translate_es,
                R.id.hadith_translate_ru, R.id.hadith_translate_ur, R.id.hadith_translate_ind}) {
            // Restoring the text before each click checks each button from the original message,
            // not from the previous notice.
            message.setText("Be kind");
            activity.findViewById(id).performClick();
            assertEquals(notice, message.getText().toString());
        }
        // The view shows the notice by now, so this proves sharing sends the original message
        // rather than the displayed text.
        assertEquals("Be kind", sharedIntent(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutExtrasOpensSplashAndFinishes() {
        // Only create runs, with no extras in the intent; the activity must start SplashActivity
        // and be finishing by the end of create.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
