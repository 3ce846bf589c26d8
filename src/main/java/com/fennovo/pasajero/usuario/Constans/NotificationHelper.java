/*
 * Builds the app's notifications on a single shared channel, wrapping a Context so it can reach
 * system services. The constructor registers that channel on Android 8.0 and above, so the
 * notifications built by getRapiNotification have a channel to be posted to. getManager looks up
 * the NotificationManager on first use and caches it; channel creation and callers share that one
 * instance.
 */
package com.fennovo.pasajero.usuario.Constans;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.fennovo.pasajero.R;

public class NotificationHelper extends ContextWrapper {
    private static final  String RAPI_CHANNEL_ID ="com.altocio.cali.akeusuario";
    private static final  String RAPI_CHANNEL_NAME ="altoke";

    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);

        // Notification channels exist only from API 26, so older versions skip registration
        // entirely.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            createChannels();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannels() {
        NotificationChannel rapichannel =  new NotificationChannel(RAPI_CHANNEL_ID,RAPI_CHANNEL_NAME,NotificationManager.IMPORTANCE_DEFAULT);
        //customize channel
        rapichannel.enableLights(true);
        rapichannel.enableVibration(true);
        rapichannel.setLightColor(Color.GRAY);
        rapichannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // Registering an ID that already exists does not add a second channel, so building this
        // helper repeatedly leaves one channel.
        getManager().createNotificationChannel(rapichannel);
    }

    /**
     * The first call stores the system service in the field, and later calls return that same
     * instance.
     */
    public NotificationManager getManager() {
        if (manager==null)
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        return manager;
    }
    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder getRapiNotification(String title, Bitmap imagen,
                                                    String message, PendingIntent contentIntent,
                                                    Uri sound){
        // The two-argument Builder ties the notification to the channel registered in the
        // constructor. setAutoCancel dismisses it when tapped, and BigTextStyle lets a long
        // message expand past one line.
        return new Notification.Builder(getApplicationContext(),RAPI_CHANNEL_ID)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(sound)
                .setLargeIcon(imagen)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.logoe);


    }
}
