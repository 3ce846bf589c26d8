/*
 * Foreground service that counts down five minutes and reports the remaining time as an app-local
 * broadcast with the TIME_INFO action. Each tick sends the time as "MM:SS" in the "VALUE" extra.
 * When the countdown ends, VALUE carries a late-arrival message instead, and onDestroy sends the
 * same action with no extra. The static servicecontador flag is true from a start command until
 * the service is destroyed. A repeated start command cancels the running timer and restarts the
 * full five minutes.
 */
package com.fennovo.pasajero.usuario.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Activities.servicio_aceptado;

import java.util.concurrent.TimeUnit;

public class CountdownTimerService extends Service {

    /**
     * Static, so it is shared across instances and can be read anywhere in the process without
     * binding.
     */
    public static Boolean servicecontador=false;
    /**
     * Action of every local broadcast sent here; receivers tell ticks, the final message and the
     * stop apart by the VALUE extra and whether it is present.
     */
    public static final String TIME_INFO = "time_info";
    /**
     * Null until the first start command; each later start cancels it and replaces it.
     */
    private CounterClass timer;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        servicecontador=true;
        // 300000 ms is 5 minutes, with one tick every 1000 ms. Each start command replaces the
        // running timer with a new one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CounterClass(300000, 1000);
        timer.start();
        PendingIntent pendingIntent;
        // From API 26 a notification must name a registered channel, so crearNotificacion runs
        // before the builder that uses contadorServiceChannel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(getBaseContext(), servicio_aceptado.class),
                    PendingIntent.FLAG_IMMUTABLE);
            crearNotificacion();
            Notification notification = new NotificationCompat.Builder(this, "contadorServiceChannel")
                    .setContentTitle( getString(R.string.app_name) )
                    .setContentText("Conductor esperando")
                    .setContentIntent(pendingIntent)
                    .setColor(Color.GREEN)
                    .setSmallIcon( R.drawable.logoe )
                    .build();

            startForeground(1, notification);
        }
        else
        {
            // Before API 26 no channel is needed; FLAG_CANCEL_CURRENT drops any earlier pending
            // intent with the same request code before making this one.
            pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, servicio_aceptado.class),
                    PendingIntent.FLAG_CANCEL_CURRENT);

            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.logoe)
                    .setContentText("Conductor esperando")
                    .setContentIntent(pendingIntent).build();

            startForeground(109, notification);
        }
        // If the system kills the service it is not recreated, so an interrupted countdown does
        // not resume.
        return Service.START_NOT_STICKY;
    }

    /**
     * Registers contadorServiceChannel through createNotificationChannel on API 26+ and does
     * nothing on older versions.
     */
    public void crearNotificacion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            NotificationChannel serviceChannel = new NotificationChannel(
                    "contadorServiceChannel",
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
        }
    }
    /**
     * Registering a channel whose ID already exists does not duplicate it, so this can run on
     * every start command.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "contadorServiceChannel",
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }


    @Override
    public void onDestroy() {
        servicecontador=false;
        timer.cancel();
        super.onDestroy();
        // A TIME_INFO broadcast with no VALUE extra tells listeners that the countdown has
        // stopped.
        Intent intent = new Intent(TIME_INFO);
        LocalBroadcastManager.getInstance(CountdownTimerService.this).sendBroadcast(intent);
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class CounterClass extends CountDownTimer {

        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds and minutes within the current minute and hour, truncated: 125000 ms gives
            // 125 - 2*60 = 5 seconds and 2 - 0 = 2 minutes, so value becomes "02:05".
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished));

            String value = String.format("%02d:%02d",minutes,seconds);
            System.out.println(value);

            Intent intent = new Intent(TIME_INFO);
            intent.putExtra("VALUE",value);
            LocalBroadcastManager.getInstance(CountdownTimerService.this).sendBroadcast(intent);
        }

        @Override
        public void onFinish() {
            Intent intent = new Intent(TIME_INFO);
            // Sent once when the five minutes run out, in the same extra that held the time, so a
            // receiver that displays VALUE shows this text where the clock was.
            intent.putExtra("VALUE","Llega tarde,llame al conductor para notificarle");
            LocalBroadcastManager.getInstance(CountdownTimerService.this).sendBroadcast(intent);

        }
    }
}
