/*
 * Feeds push messages straight into MyFirebaseMessaging.onMessageReceived and checks what each
 * kind of title brings about: local broadcasts, trip stage values in the session, started services
 * and screens, notifications, a stored message and a sound. The last two tests drive the countdown
 * and trip location services directly. recibir builds and delivers a message, escuchar collects
 * broadcasts of one action, and notificacion and abierta read the newest notification and the next
 * started screen from Robolectric's records of the application. abierta takes the intent it
 * returns off the queue, so each call sees the next one.
 */
package com.fennovo.pasajero.usuario.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Activities.MessageActivity;
import com.fennovo.pasajero.usuario.Activities.Notificaciones;
import com.fennovo.pasajero.usuario.Activities.RateActivity;
import com.fennovo.pasajero.usuario.Activities.Splash;
import com.fennovo.pasajero.usuario.Activities.servicio_aceptado;
import com.fennovo.pasajero.usuario.Model.PushNotification;
import com.fennovo.pasajero.usuario.Pruebas;
import com.fennovo.pasajero.usuario.database.SqliteDatabase;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each push message that MyFirebaseMessaging handles, and the services that the trip runs.
 */
public class MensajesTest extends Pruebas {

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a RemoteMessage from a bundle of data keys; a null titulo gives a data-only message,
     * otherwise the gcm.n keys add a notification part with that title and body. A fresh service
     * is created on each call, and the main looper is run afterwards so broadcasts and posted work
     * reach the test.
     */
    private MyFirebaseMessaging recibir(Map<String, String> data, String titulo, String cuerpo) {
        Bundle bundle = new Bundle();
        data.forEach(bundle::putString);
        if (titulo != null) {
            // gcm.n.e set to 1 is what makes RemoteMessage.getNotification() return this title and
            // body rather than null.
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", titulo);
            bundle.putString("gcm.n.body", cuerpo);
        }
        MyFirebaseMessaging service = Robolectric.buildService(MyFirebaseMessaging.class).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));
        idle();
        return service;
    }

    /**
     * The receiver stays registered to the end of the test, so the list keeps growing; local
     * broadcasts reach it only when the main looper runs, which recibir does.
     */
    private List<Intent> escuchar(String action) {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    private Notification notificacion() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The newest notification is the last in the list; an empty list throws here.
        return all.get(all.size() - 1);
    }

    private Intent abierta() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void cancelado() {
        List<Intent> cancel = escuchar("cancel_pickup");
        // A bare Cancelado title is enough for exactly one cancel_pickup broadcast.
        recibir(Map.of("title", "Cancelado"), null, null);
        assertEquals(1, cancel.size());
    }

    @Test
    public void llego() {
        // id_co and precio become the idconductor and preciopropuesta extras of the screen that is
        // opened.
        recibir(Map.of("title", "LLEGO", "message", "Su conductor llegó", "id_co", "d1", "precio", "15.00"), null, null);
        // Stage 3 is the value Splash maps back to servicio_aceptado, as SplashTest checks.
        assertEquals(3, sesion().getInt("posicion", 0));
        // The countdown of the driver's wait starts with the arrival.
        assertEquals(CountdownTimerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent intent = abierta();
        assertEquals(servicio_aceptado.class.getName(), intent.getComponent().getClassName());
        assertEquals("d1", intent.getStringExtra("idconductor"));
        assertEquals("15.00", intent.getStringExtra("preciopropuesta"));
        assertEquals("Conductor esperando", notificacion().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void conductorCancela() {
        // From stage 2, a cancel by the driver sets stage 1 and opens Splash.
        sesion().edit().putInt("posicion", 2).commit();
        recibir(Map.of("title", "conductorcancela"), null, null);
        assertEquals(1, sesion().getInt("posicion", 0));
        assertEquals(Splash.class.getName(), abierta().getComponent().getClassName());
    }

    @Test
    public void dropOff() {
        recibir(Map.of("title", "DropOff", "message", "Llegaste", "precio", "15.00"), null, null);
        // Stage 4 after the drop-off, together with the rating screen being opened.
        assertEquals(4, sesion().getInt("posicion", 0));
        assertEquals("Viaje finalizado exitosamente", notificacion().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(RateActivity.class.getName(), abierta().getComponent().getClassName());
    }

    @Test
    public void propuesta() {
        // Gives ShadowMediaPlayer the media info it looks up for the URI of R.raw.on that the
        // service plays: 300 ms long and prepared with no delay, so playback can reach STARTED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.on),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        MyFirebaseMessaging service = recibir(Map.of("title", "Propuesta", "body", "Ana", "precio", "14.00"), null, null);
        // mediaPlayer is read off the very service that handled the message, so the sound is
        // checked on that instance.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).getState());
        // The body of a Propuesta is the driver's name, put in front of the fixed text of the
        // title.
        assertEquals("Ana quiere aceptar tu viaje", notificacion().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void mensaje() {
        // The session carries a zone here; only the shape of the stored date is checked below.
        sesion().edit().putString("zona_horaria", "America/Bogota").commit();
        List<Intent> carga = escuchar("carga");
        // Sent with a notification part, Promo and its longer text, beside data whose body is "20%
        // hoy".
        recibir(Map.of("title", "Mensaje", "body", "20% hoy"), "Promo", "20% en tu viaje de hoy");

        PushNotification stored = new SqliteDatabase(app).listNotifications().get(0);
        // The stored row takes the notification part's title and text, not the data body.
        assertEquals("Promo", stored.getTitle());
        assertEquals("20% en tu viaje de hoy", stored.getDescription());
        // Day/month/year and hours:minutes, checked by shape only, so the clock's value does not
        // matter.
        assertTrue(stored.getFecha().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertEquals(1, carga.size());
        Notification notification = notificacion();
        // The notification shown carries the data title, Mensaje, rather than Promo, and opens
        // Notificaciones when tapped.
        assertEquals("Mensaje", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notificaciones.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Sent with data alone, it is kept and shown as well
        recibir(Map.of("title", "Mensaje", "body", "Viaje gratis"), null, null);
        // With no notification part the data body is stored instead, and the newer row comes back
        // at index 0.
        assertEquals("Viaje gratis", new SqliteDatabase(app).listNotifications().get(0).getDescription());
        // Each kept message sends one more carga broadcast.
        assertEquals(2, carga.size());
    }

    @Test
    public void chat() {
        // id_co and customerco reach MessageActivity as userid and tokensito, through the
        // notification's content intent rather than a started screen.
        recibir(Map.of("title", "Chat", "message", "Ya llego", "id_co", "d1", "customerco", "tok-d1"), null, null);
        Notification notification = notificacion();
        // The sender is named as conductor in front of the message text.
        assertEquals("conductor dice: Ya llego", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("d1", intent.getStringExtra("userid"));
        assertEquals("tok-d1", intent.getStringExtra("tokensito"));
    }

    @Test
    public void theCountdownSendsMinutesAndSecondsThenTheLateMessage() {
        List<Intent> ticks = escuchar(CountdownTimerService.TIME_INFO);
        // startId 1; the count runs on the main looper's clock, so idleFor moves it forward.
        ServiceController<CountdownTimerService> countdown = Robolectric.buildService(CountdownTimerService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second into five minutes: 300 s less 1 leaves 04:59.
        assertEquals("04:59", ticks.get(ticks.size() - 1).getStringExtra("VALUE"));
        // A second start counts the five minutes again, with no other count left running
        countdown.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        // At 300 s a leftover first count would already have sent the late text, which fails this
        // mm:ss match; only ticks of the second count pass.
        assertTrue(ticks.stream().allMatch(tick -> tick.getStringExtra("VALUE").matches("\\d\\d:\\d\\d")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Past the end of the second count the last broadcast is the late message.
        assertEquals("Llega tarde,llame al conductor para notificarle", ticks.get(ticks.size() - 1).getStringExtra("VALUE"));
        countdown.destroy();
        idle();
        // Destroying the service sends one last TIME_INFO with no VALUE, which servicio_aceptado
        // shows as an empty counter.
        assertFalse(ticks.get(ticks.size() - 1).hasExtra("VALUE"));
    }

    @Test
    public void theTripServiceStartsAndStops() {
        // setContext gives the receiver the application it starts and stops the service through,
        // so it comes before iniciar and cerrar.
        cBroadcastReciverLocation oB = new cBroadcastReciverLocation();
        oB.setContext(app);
        oB.iniciar();
        assertEquals(cServiceLocation.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        oB.cerrar();
        assertEquals(cServiceLocation.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        ServiceController<cServiceLocation> service = Robolectric.buildService(cServiceLocation.class).create().startCommand(0, 1);
        // serviceRunning is a static flag, set once the service has started and cleared by
        // destroy.
        assertTrue(cServiceLocation.serviceRunning);
        service.destroy();
        assertFalse(cServiceLocation.serviceRunning);
    }
}
