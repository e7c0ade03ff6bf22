package com.welroto.churchlife;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FBMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FBMsgService";
    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both branches end in sendNotification, which reads the notification title and body when
        // the message has them.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage);
        } else if(remoteMessage.getData() != null){
            sendNotification(remoteMessage);
        }


    }

    private void sendNotification(RemoteMessage remoteMessage) {
        //build intent for notification that needs to be presented
        //  and pass all the notification goodies on to the next activity page
        Intent intent = new Intent(this, pnDetail.class);
        // A data-only message has no notification part, so it has no title or body.
        String title = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getTitle() : null;
        String body = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;
        intent.putExtra("dtitle", title);
        intent.putExtra("dbody", body);
        intent.putExtra("dfrom", remoteMessage.getFrom());
        intent.putExtra("did", remoteMessage.getMessageId());
        // D1 to D4 come from the data map; a key missing from the payload gives a null extra.
        intent.putExtra("D1", remoteMessage.getData().get("D1"));
        intent.putExtra("D2", remoteMessage.getData().get("D2"));
        intent.putExtra("D3", remoteMessage.getData().get("D3"));
        intent.putExtra("D4", remoteMessage.getData().get("D4"));
        // If pnDetail is already in the task, the activities above it are closed and it receives
        // this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this pending intent be sent only once; FLAG_UPDATE_CURRENT gives an
        // unsent one this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        //Sound here
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.cliconnotif)
                .setContentTitle(title)
                .setContentText(body)
                .setCategory("CHURCHLIFE - Small Groups")
                .setContentInfo("CL - Content Info")
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is always 0, so a new message replaces the one already shown instead
        // of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Keeps the latest registration token in GlobalState through setFBKey.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        //store the new registration token
        GlobalState gs = GlobalState.getInstance();
        gs.setFBKey(s);
    }
}
