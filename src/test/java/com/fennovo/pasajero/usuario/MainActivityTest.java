/*
 * Drives MainActivity under Robolectric through a passenger's trip request. @Before writes a
 * session, a GPS location, one saved destination, two service types and two tokens. conDestino
 * opens the screen and picks that destination, and conPropuesta then sends the request and writes
 * one driver's offer. The tests check the fares, the request written under Solicitudes, the FCM
 * data sent to the driver's token, and how offers are accepted, rejected, expired after 30 s or
 * dropped on a cancel.
 */
package com.fennovo.pasajero.usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Activities.MainActivity;
import com.fennovo.pasajero.usuario.Activities.servicio_aceptado;
import com.fennovo.pasajero.usuario.Common.Common;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Puts the Geocoder shadow below in place for every test in this class, so the pickup address is
 * known without a geocoding service.
 */
@Config(shadows = MainActivityTest.UnaDireccion.class)
public class MainActivityTest extends Pruebas {

    // Android's Geocoder, as a device with a geocoding service answers
    @Implements(Geocoder.class)
    public static class UnaDireccion {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Any coordinates give this one address, which the tests expect back as nombredir1 and
            // direccion1.
            Address direccion = new Address(Locale.getDefault());
            direccion.setAddressLine(0, "Av. Uno 1");
            return List.of(direccion);
        }
    }

    @Before
    public void sesionYDatos() throws Exception {
        arrancarFcm();
        // commit() writes the session at once, so the activity built next reads user u1 with the
        // name Luis.
        sesion().edit().putString("uid_usuario", "u1").putString("cliente", "Luis").putString("telefono", "555").commit();
        Context app = RuntimeEnvironment.getApplication();
        // Fine location is granted and a last known GPS fix is set, so the activity has a start
        // point without waiting for an update; a new Location sits at latitude 0, longitude 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
        // (0,0) to (0,0.09) is 10 km: 30 minutes at the average speed
        guardar("Destinos/u1/k1", Map.of("destinos", "Casa|Barrio Sur", "detalle", "0,0.09", "estado", "bien"));
        // Auto costs 2 + 10 km x 1 + 30 min x 0.1 = 15.00; porcentaje_nocturno 0 keeps the fare
        // the same at night.
        guardar("Tipos/t1", Map.of("nombre", "Auto", "precio_base", 2, "precio_distancia", 1, "precio_tiempo", 0.1,
                "precio_minimo", 5, "porcentaje_nocturno", 0));
        // Van sets only a base and a minimum, so its distance and time prices are 0 and it costs
        // 10 plus the added 0.50 = 10.50 at any hour.
        guardar("Tipos/t2", Map.of("nombre", "Van", "precio_base", 10, "precio_minimo", 5));
        // tok-u1 is the passenger's token, which the request and the messages carry as customer;
        // tok-d1 is where driver d1 receives the answers.
        guardar("Tokens/u1", Map.of("token", "tok-u1"));
        guardar("Tokens/d1", Map.of("token", "tok-d1"));
    }

    private MainActivity conDestino() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Tapping the first saved destination stores it in the session and fills the fare list.
        fila(activity.findViewById(R.id.recycler_destinos), 0).performClick();
        idle();
        return activity;
    }

    private MainActivity conPropuesta() {
        MainActivity activity = conDestino();
        // Binding the first type's row leaves Auto's 15.50 as the chosen fare, and the request
        // then carries it.
        fila(activity.findViewById(R.id.recycler_tipos), 0);
        activity.findViewById(R.id.btnpedir).performClick();
        // Driver d1 offers 14.00; the offer's key is the driver id that the accept path passes on.
        guardar("Propuestas/u1/d1", Map.of("nombre", "Ana", "modelo", "Kia", "calificacion", "4.5", "preciopropuesta", "14.00",
                "tiempo", "5", "distancia", "800"));
        return activity;
    }

    @Test
    public void aChosenDestinationShowsTheFaresAndATapChoosesOne() {
        MainActivity activity = conDestino();
        // The destination text is kept whole, pipe included, while finlng is the part of detalle
        // after the comma.
        assertEquals("Casa|Barrio Sur", sesion().getString("nombredir2", ""));
        assertEquals("0.09", sesion().getString("finlng", ""));
        assertEquals("Av. Uno 1", sesion().getString("nombredir1", ""));

        RecyclerView tipos = activity.findViewById(R.id.recycler_tipos);
        // 2 + 10 km x 1 + 30 min x 0.1 = 15.00, plus 0.50 added
        assertEquals("15.50", ((TextView) fila(tipos, 0).findViewById(R.id.serviceprecio)).getText().toString());
        assertEquals("15.50", MainActivity.envio_precio);
        fila(tipos, 1).performClick();
        assertEquals("Van", MainActivity.envio_tipo);
        assertEquals("10.50", MainActivity.envio_precio);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lahoras).getVisibility());
    }

    @Test
    public void theRequestIsWrittenOnceADestinationIsChosen() {
        // Without a chosen destination, the request button shows a toast asking for one.
        MainActivity sinDestino = Robolectric.buildActivity(MainActivity.class).setup().get();
        sinDestino.findViewById(R.id.btnpedir).performClick();
        assertEquals("Elija un destino", ShadowToast.getTextOfLatestToast());

        MainActivity activity = conDestino();
        fila(activity.findViewById(R.id.recycler_tipos), 0);
        activity.findViewById(R.id.btnpedir).performClick();
        idle();
        // The request is keyed first by the type name and then by the passenger id.
        DataSnapshot solicitud = leer("Solicitudes/Auto/u1");
        assertEquals("Pendiente", solicitud.child("status").getValue());
        assertEquals("15.50", solicitud.child("precio").getValue());
        // customer is the passenger's FCM token from Tokens/u1, not the uid.
        assertEquals("tok-u1", solicitud.child("customer").getValue());
        assertEquals("Luis", solicitud.child("nombre").getValue());
        assertEquals("Av. Uno 1", solicitud.child("direccion1").getValue());
        assertEquals("0.09", solicitud.child("lng2").getValue());
    }

    @Test
    public void anAcceptedOfferNotifiesTheDriverAndOpensTheTrip() throws Exception {
        MainActivity activity = conPropuesta();
        fila(activity.findViewById(R.id.recycler_propuestas), 0).findViewById(R.id.btnaceptar).performClick();
        idle();

        // The data message reaches the token of the driver whose key holds the offer.
        Map<String, String> mensaje = entregado("tok-d1");
        assertEquals("aceptado", mensaje.get("solicitud"));
        assertEquals("tok-u1", mensaje.get("customer"));
        // The message carries the offer's 14.00, not the 15.50 that was requested.
        assertEquals("14.00", mensaje.get("precio"));
        assertEquals("En Camino", leer("Solicitudes/Auto/u1/status").getValue());
        assertFalse(leer("Propuestas/u1").exists());
        assertEquals(2, sesion().getInt("posicion", 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(servicio_aceptado.class.getName(), next.getComponent().getClassName());
        // The trip screen opens with the driver id d1, taken from the offer's key.
        assertEquals("d1", next.getStringExtra("idconductor"));
    }

    @Test
    public void aRejectedOfferNotifiesTheDriverAndGoes() throws Exception {
        MainActivity activity = conPropuesta();
        fila(activity.findViewById(R.id.recycler_propuestas), 0).findViewById(R.id.btnrechazar).performClick();
        idle();

        assertEquals("rechazado", entregado("tok-d1").get("solicitud"));
        assertFalse(leer("Propuestas/u1/d1").exists());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_propuestas)).getAdapter().getItemCount());
    }

    @Test
    public void aRefreshedOfferIsAnsweredOnlyOnce() throws Exception {
        MainActivity activity = conPropuesta();
        RecyclerView propuestas = activity.findViewById(R.id.recycler_propuestas);
        fila(propuestas, 0);
        // notifyDataSetChanged makes the row bind a second time, so two binds of the same offer
        // are in play when it is accepted.
        propuestas.getAdapter().notifyDataSetChanged();
        fila(propuestas, 0).findViewById(R.id.btnaceptar).performClick();
        idle();
        entregado("tok-d1");
        // The first bind's 30 s must not reject the accepted offer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        esperar();
        // Exactly one message reaches the driver: the accept, with no later reject from the
        // expired countdown.
        assertEquals(1, fcm.delivered("tok-d1").size());
    }

    @Test
    public void anErrorFromTheSendEndpointLeavesTheOffersWorking() throws Exception {
        // Points the send endpoint at a path that answers with an error, for the whole of this
        // test.
        Common.fcmURL = fcm.url() + "caido/";
        MainActivity activity = conPropuesta();
        // A second offer, from d2, is written after the first; its row is at position 1.
        guardar("Propuestas/u1/d2", Map.of("nombre", "Eva", "preciopropuesta", "13.00"));
        guardar("Tokens/d2", Map.of("token", "tok-d2"));
        // Eva's offer is taken, Ana's runs out
        fila(activity.findViewById(R.id.recycler_propuestas), 1).findViewById(R.id.btnaceptar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        esperar();
        // Even though the sends failed, the trip still opens with the accepted driver d2.
        assertEquals("d2", shadowOf(activity).getNextStartedActivity().getStringExtra("idconductor"));
    }

    @Test
    public void destinationRowsShowEveryAddressAndAHiddenRowReusedShowsAgain() {
        // k2 has an empty second address, k3 has no pipe at all, and both are in state mal; k4 is
        // a one-address destination in state bien. Positions 0 to 3 hold k1 to k4.
        guardar("Destinos/u1/k2", Map.of("destinos", "Calle 5|", "detalle", "0,1", "estado", "mal"));
        guardar("Destinos/u1/k3", Map.of("destinos", "Plaza", "detalle", "0,1", "estado", "mal"));
        guardar("Destinos/u1/k4", Map.of("destinos", "Parque", "detalle", "0,1", "estado", "bien"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView lista = activity.findViewById(R.id.recycler_destinos);
        // Binding the first row lays the list out, so the holders at positions 1 and 2 can then be
        // looked up.
        fila(lista, 0);
        RecyclerView.ViewHolder dos = lista.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder una = lista.findViewHolderForAdapterPosition(2);
        assertEquals("Calle 5", ((TextView) dos.itemView.findViewById(R.id.txtdireccion1)).getText().toString());
        // The one-address destination in state mal is hidden.
        assertEquals(View.GONE, una.itemView.getVisibility());
        // As the list reuses each hidden row for a shown one of its kind
        lista.getAdapter().bindViewHolder(dos, 0);
        lista.getAdapter().bindViewHolder(una, 3);
        for (RecyclerView.ViewHolder holder : List.of(dos, una)) {
            assertEquals(View.VISIBLE, holder.itemView.getVisibility());
            // A rebind to a shown destination must set back both the row's visibility and a
            // wrap_content height.
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, holder.itemView.getLayoutParams().height);
        }
        // The text after the pipe in k1 fills the second address line.
        assertEquals("Barrio Sur", ((TextView) dos.itemView.findViewById(R.id.txtdireccion11)).getText().toString());
    }

    @Test
    public void aCancelledRequestDropsTheOffers() {
        MainActivity activity = conPropuesta();
        RecyclerView propuestas = activity.findViewById(R.id.recycler_propuestas);
        assertEquals(1, propuestas.getAdapter().getItemCount());
        // The cancel arrives as a LocalBroadcastManager intent with the action cancel_pickup.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("cancel_pickup"));
        idle();
        assertEquals(0, propuestas.getAdapter().getItemCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("cancelada"));
    }
}
