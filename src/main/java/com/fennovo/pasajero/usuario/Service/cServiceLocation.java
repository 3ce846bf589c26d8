/*
 * Foreground service that keeps a persistent notification up while it runs; on API 26+ tapping it
 * opens Splash. onCreate loads the session preferences and sets the Firebase Realtime Database
 * client online. Each start command sets the static serviceRunning flag and moves the service to
 * the foreground, and onDestroy clears the flag. Because it is sticky, the system recreates it
 * after killing the process until it is stopped, for example through
 * cBroadcastReciverLocation.cerrar.
 */
package com.fennovo.pasajero.usuario.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Activities.Splash;
import com.fennovo.pasajero.usuario.Common.Common;

public class cServiceLocation extends Service {

    /**
     * True from a start command until onDestroy; static, so callers can check it without binding.
     */
    public static Boolean serviceRunning=false;
    public static final int ACCESS_LOCATION_PERMISSION_REQUEST=101;
    SharedPreferences pref;
    DatabaseReference driverInformationsq;
    String tokenmio,foto,nombre,vehiculo,uid_conductor;
    double lati = 0.0;
    /**
     * Channel ID shared by the channel registration and the foreground notification; on API 26+
     * both must match for the notification to show.
     */
    public static final String CHANNEL_ID = "CrisCovRastreo";
    double longi = 0.0;
    public cServiceLocation() {
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // Same preferences file the messaging service writes trip positions into.
        pref = getApplicationContext().getSharedPreferences(Common.nameSesion, MODE_PRIVATE);
        //activamos la funcionalidad en linea de firebase
        FirebaseDatabase.getInstance().goOnline();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceRunning=true;
        PendingIntent pendingIntent;

        // On API 26+ the CHANNEL_ID channel is created before the notification that refers
        // to it is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(getBaseContext(), Splash.class),
                    PendingIntent.FLAG_IMMUTABLE);
            crearNotificacion();
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle( getString(R.string.app_name) )
                    .setContentText("Gracias por preferirnos")
                    .setContentIntent(pendingIntent)
                    .setColor(Color.GREEN)
                    .setSmallIcon( R.drawable.logoe )
                    .build();

            // Notification ID 1 stays as the foreground notification until the service stops.
            startForeground(1, notification);
        }
        else
        {
            // Before API 26 the foreground promotion uses an empty Notification, with no text or
            // tap action.
            startForeground(1, new Notification());
        }
        // START_STICKY is used for services that are explicitly started and
        // stopped as needed.
        return START_STICKY;
    }

    /**
     * Registers CHANNEL_ID through createNotificationChannel on API 26+ and does nothing on older
     * versions.
     */
    public void crearNotificacion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
        }
    }
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            android.app.NotificationManager manager = getSystemService(android.app.NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the flag so that later checks see the service as stopped.
        serviceRunning=false;
        super.onDestroy();

        Log.i("Location","Service Destruido");

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
