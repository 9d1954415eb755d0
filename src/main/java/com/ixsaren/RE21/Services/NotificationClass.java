/*
 * Posts a notification when the broadcast arrives, after first calling the application's
 * playPauseMusic with false. On Android O and later it registers a high-importance channel, then
 * picks one of five random messages, pairs it with an enemy name and image, and shows it with a
 * tap action that opens LaunchActivity.
 */
package com.ixsaren.RE21.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixsaren.RE21.BWTApplication;
import com.ixsaren.RE21.Classes.sc;
import com.ixsaren.RE21.LaunchActivity;
import com.ixsaren.RE21.R;

import java.util.Random;

public class NotificationClass extends BroadcastReceiver {

    /**
     * The same id names the channel and is passed to the builder, so on Android O and later
     * notifications are routed to the channel created below.
     */
    String channel_id = "Notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        ((BWTApplication)context.getApplicationContext()).playPauseMusic(false);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 (O), and a notification there must name a
        // registered channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channel_id, "Invite", NotificationManager.IMPORTANCE_HIGH);
            channel.setLightColor(Color.RED);
            channel.enableLights(true);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        Intent secintent = new Intent(context, LaunchActivity.class);
        // FLAG_CANCEL_CURRENT with request code 1 cancels any earlier pending intent of that code,
        // so only the newest one stays live.
        PendingIntent pending = PendingIntent.getActivity(context,1,secintent,PendingIntent.FLAG_CANCEL_CURRENT);

        // The empty default is never shown, because nextInt(5) only yields 0 to 4 and the switch
        // covers each of them.
        String message = "";
        // Index runs 0 to 4 and picks both the message and, via 4-heroIndex, the title and icon,
        // so sc.enemiesNames and sc.enemiesImages need at least five entries.
        int heroIndex = (new Random()).nextInt(5);
        switch (heroIndex) {
            case 0:
                message = context.getResources().getString(R.string.notifymessage0);
                break;
            case 1:
                message = context.getResources().getString(R.string.notifymessage1);
                break;
            case 2:
                message = context.getResources().getString(R.string.notifymessage2);
                break;
            case 3:
                message = context.getResources().getString(R.string.notifymessage3);
                break;
            case 4:
                message = context.getResources().getString(R.string.notifymessage4);
                break;
        }
        // title and icon come from the enemy lists in reverse order of the message index
        String title = context.getResources().getString(sc.enemiesNames[4-heroIndex]);
        // For example, heroIndex 1 gives notifymessage1 with the title from enemiesNames[3] and
        // the image from enemiesImages[3].
        int heroImage = sc.enemiesImages[4-heroIndex];

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,channel_id)
                .setContentIntent(pending)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);

        // From Lollipop on, the fixed game icon is used, so heroImage only affects older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_icongame);
        }
        else {
            builder.setSmallIcon(heroImage);
        }
        // The fixed id 1 makes each new notification replace any earlier one still showing.
        notificationManager.notify(1,builder.build());
    }
}
