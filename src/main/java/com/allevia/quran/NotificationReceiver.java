/*
 * Turns a tap on a push notification's button into work: a SHARE intent becomes a system chooser
 * for a plain-text share of its title and message extras. Both SHARE and DELETE then remove the
 * notification whose id came in the intent, and any other action does nothing.
 */
package com.allevia.quran;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allevia.mtabarak.R;

/**
 * Handles the buttons of the push notifications: SHARE shares the message, DELETE dismisses it.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("SHARE".equals(action)) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, intent.getStringExtra("title"));
            share.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("message"));
            Intent chooser = Intent.createChooser(share, context.getString(R.string.share_notification));
            // A receiver's context is not an activity, so the chooser needs its own task before it
            // can start.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
        if ("SHARE".equals(action) || "DELETE".equals(action)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing notificationId extra falls back to 0, so id 0 is the one cancelled.
            manager.cancel(intent.getIntExtra("notificationId", 0));
        }
    }
}
