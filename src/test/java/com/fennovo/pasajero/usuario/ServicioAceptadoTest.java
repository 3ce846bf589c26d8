/*
 * Opens the accepted-trip screen for driver d1 at a price of 15.00 and checks the driver and price
 * shown, the values kept in the session for later launches, the trip location service, the
 * countdown text and the chat button's intent.
 */
package com.fennovo.pasajero.usuario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Activities.MessageActivity;
import com.fennovo.pasajero.usuario.Activities.servicio_aceptado;
import com.fennovo.pasajero.usuario.Service.CountdownTimerService;
import com.fennovo.pasajero.usuario.Service.cServiceLocation;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class ServicioAceptadoTest extends Pruebas {

    @Test
    public void showsTheDriverAndTheCountdownAndStartsTheTrip() {
        guardar("Chofer/d1", Map.of("name", "Ana"));
        // The driver's push token, which the chat button passes on as tokensito.
        guardar("Tokens/d1", Map.of("token", "tok-d1"));
        Intent intent = new Intent().putExtra("idconductor", "d1").putExtra("preciopropuesta", "15.00");
        servicio_aceptado activity = Robolectric.buildActivity(servicio_aceptado.class, intent).setup().get();
        // Lets the reads of Chofer/d1 and Tokens/d1 reach the screen before anything is checked.
        idle();

        assertEquals("Ana", ((TextView) activity.findViewById(R.id.nombreconductor)).getText().toString());
        assertEquals("$ 15.00", ((TextView) activity.findViewById(R.id.precioservicio)).getText().toString());
        // Kept in the session so that Splash and RateActivity can find the trip again later.
        assertEquals("d1", sesion().getString("uidconductor", ""));
        assertEquals("15.00", sesion().getString("preciopropuesta", ""));
        assertEquals(cServiceLocation.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        TextView contador = activity.findViewById(R.id.contador);
        // A tick as CountdownTimerService sends it becomes the counter's text.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(CountdownTimerService.TIME_INFO).putExtra("VALUE", "04:59"));
        idle();
        assertEquals("04:59", contador.getText().toString());
        // A broadcast without VALUE, as the countdown sends when destroyed, empties the counter.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(CountdownTimerService.TIME_INFO));
        idle();
        assertEquals("", contador.getText().toString());

        activity.findViewById(R.id.btnchat).performClick();
        idle();
        // The chat screen gets the driver's uid and the token read from Tokens/d1.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("d1", chat.getStringExtra("userid"));
        assertEquals("tok-d1", chat.getStringExtra("tokensito"));
    }
}
