/*
 * Opens three screens under Robolectric over data written beforehand: a notification stored
 * through SqliteDatabase, a chat with driver d1 whose sends also go out by FCM, and two past trips
 * under Historial/u1. Each test then checks what the rows show and what taps change.
 */
package com.fennovo.pasajero.usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Activities.Historial;
import com.fennovo.pasajero.usuario.Activities.MessageActivity;
import com.fennovo.pasajero.usuario.Activities.Notificaciones;
import com.fennovo.pasajero.usuario.Model.PushNotification;
import com.fennovo.pasajero.usuario.database.SqliteDatabase;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The notifications, chat and trip history screens.
 */
public class PantallasTest extends Pruebas {

    /**
     * Reads the text of the TextView with this id inside one row.
     */
    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    @Test
    public void aStoredNotificationIsListedAndDeletedFromItsRow() {
        // A null image is stored as NULL, and the screen still lists the message.
        new SqliteDatabase(RuntimeEnvironment.getApplication()).addNotification(new PushNotification("Promo", "20% hoy", "01/12/2026 10:00", null));
        Notificaciones activity = Robolectric.buildActivity(Notificaciones.class).setup().get();
        RecyclerView lista = activity.findViewById(R.id.lista);
        View fila = fila(lista, 0);
        assertEquals("Promo", texto(fila, R.id.tv_title));
        assertEquals("20% hoy", texto(fila, R.id.tv_description));

        // The row's delete button removes the message from both the list and the table, and a new
        // SqliteDatabase then reads the table as empty.
        fila.findViewById(R.id.buttoneliminar).performClick();
        idle();
        assertEquals(0, lista.getAdapter().getItemCount());
        assertTrue(new SqliteDatabase(activity).listNotifications().isEmpty());
    }

    @Test
    public void aMessageGoesToTheDriverAndTheReplyIsShown() throws Exception {
        arrancarFcm();
        sesion().edit().putString("uid_usuario", "u1").commit();
        guardar("Tokens/u1", Map.of("token", "tok-u1"));
        Intent intent = new Intent().putExtra("userid", "d1").putExtra("tokensito", "tok-d1");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        // A send while the text box is still empty must write no chat, as the count of one below
        // shows.
        activity.findViewById(R.id.btnenviar).performClick();
        ((EditText) activity.findViewById(R.id.edtmensaje)).setText("Hola");
        activity.findViewById(R.id.btnenviar).performClick();
        idle();

        DataSnapshot chats = leer("Chats");
        assertEquals(1, ((Map<?, ?>) chats.getValue()).size());
        DataSnapshot chat = chats.getChildren().iterator().next();
        // Each chat holds only sender, receiver and message, with the session's uid as sender and
        // the userid extra as receiver.
        assertEquals(Map.of("sender", "u1", "receiver", "d1", "message", "Hola"), chat.getValue());
        // The FCM data goes to the tokensito extra and carries the passenger's uid as id_co and
        // the passenger's own token as customerco.
        assertEquals(Map.of("title", "Chat", "message", "Hola", "id_co", "u1", "customerco", "tok-u1"), entregado("tok-d1"));

        // A reply written by d1 to u1 shows up in the list, prefixed with Conductor.
        guardar("Chats/respuesta", Map.of("sender", "d1", "receiver", "u1", "message", "Ya llego"));
        ListView lista = activity.findViewById(R.id.lista_mensajes);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Conductor: Ya llego", lista.getAdapter().getItem(1));
    }

    @Test
    public void pastTripsAreListed() {
        sesion().edit().putString("uid_usuario", "u1").commit();
        // Each trip stores its start and end addresses, price, date, driver name, and both points
        // as lat,lng text.
        guardar("Historial/u1/h1", Map.of("direccioninicio", "Av. Uno 1", "direcciondestino", "Casa", "precio", "12.50",
                "fecha", "01/12/2026", "conductor", "Ana", "inicio", "3.45,-76.53", "fin", "3.40,-76.50"));
        guardar("Historial/u1/h2", Map.of("direccioninicio", "Casa", "direcciondestino", "Centro", "precio", "9.00",
                "fecha", "02/12/2026", "conductor", "Beto", "inicio", "3.40,-76.50", "fin", "3.45,-76.53"));
        Historial activity = Robolectric.buildActivity(Historial.class).setup().get();
        idle();
        RecyclerView lista = activity.findViewById(R.id.lista);
        assertEquals(2, lista.getAdapter().getItemCount());
        // Row 1 is h2, so the rows follow the key order of the entries.
        View fila = fila(lista, 1);
        assertEquals("Casa", texto(fila, R.id.Showdireccioni));
        assertEquals("Centro", texto(fila, R.id.Showdireccionf));
        // The price is shown after the currency sign and a space.
        assertEquals("$ 9.00", texto(fila, R.id.Showprecio));
        assertEquals("02/12/2026", texto(fila, R.id.Showfecha));
    }
}
