/*
 * Receives push messages through Google Cloud Messaging and turns each one's "message" extra into
 * a system notification. onMessageReceived hands the text to sendNotification, which splits it on
 * '#' to decide between opening one post or the category screen, then builds a one-shot
 * notification with the default sound.
 */
package com.ixvoro.statusforwhatsapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Random;

public class MyGcmListenerService extends GcmListenerService {
    /**
     * Holds the intent for the notification being built; it is replaced on every message.
     */
    Intent intent;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String mess = data.getString("message");
        System.out.println("john smith " + mess);
        sendNotification(mess);
    }


    private void sendNotification(String message) {
        // A post's message is text#local_id#sub_cat#cat and opens that post. A message with fewer
        // '#'-separated fields, such as plain text, opens the category screen.
        String[] separated = message.split("#");
        System.out.println("ughuyre_split=" + separated[0]);
        // String.split drops trailing empty fields, so "hi#1#2#" yields three parts and opens the
        // category screen.
        if (separated.length >= 4) {
            System.out.println("ughuyre_split_826476587562=" + separated[1]);
            intent = new Intent(this, Notification_Post.class);
            intent.putExtra("local_id", separated[1]);
            intent.putExtra("sub_cat", separated[2]);
            intent.putExtra("cat", separated[3]);
        } else {
            intent = new Intent(this, Catnavigation.class);
        }
        Random rand = new Random();
        // n ranges from 1 to 50 and serves as both the PendingIntent request code and the
        // notification id, so a message drawing the same n as one still shown replaces it.
        int n = rand.nextInt(50) + 1;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, n, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // separated[0] is the visible text: the whole message when it has no '#', otherwise the
        // part before the first one; auto-cancel removes the notification once tapped.
        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(separated[0])
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(n/* ID of notification */, noBuilder.build());
    }
}
