/*
 * Rates a finished trip on RateActivity against the in-memory database, starting from the session
 * and records that a trip leaves behind. The setup puts rider u1, driver d1, a price of 12.50 and
 * 3 trips in the preferences, and gives the driver a name and a rating and the rider a trip count.
 * One test submits four stars with two compliments and checks what is written, the service stopped
 * and the later return to MainActivity. The other submits with no stars and checks that nothing is
 * written and a toast asks for a rating.
 */
package com.fennovo.pasajero.usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Activities.MainActivity;
import com.fennovo.pasajero.usuario.Activities.RateActivity;
import com.fennovo.pasajero.usuario.Service.cServiceLocation;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RateActivityTest extends Pruebas {

    @Before
    public void viaje() {
        sesion().edit().putString("uid_usuario", "u1").putString("uidconductor", "d1")
                .putString("preciopropuesta", "12.50").putInt("viajesusuario", 3).commit();
        // The driver's rating is held as text, "5", the same form it is read back in below.
        guardar("Chofer/d1", Map.of("name", "Ana", "rates", "5"));
        guardar("Usuarios/u1", Map.of("viajes", 3));
    }

    @Test
    public void twoComplimentsAndFourStarsAreStored() {
        RateActivity activity = Robolectric.buildActivity(RateActivity.class).setup().get();
        // Lets the database answers queued on the main looper reach the screen before the clicks.
        idle();
        activity.findViewById(R.id.txtrapido).performClick();
        activity.findViewById(R.id.txtconversacion).performClick();
        ((MaterialRatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
        activity.findViewById(R.id.btnSubmit).performClick();
        idle();

        DataSnapshot rates = leer("Calificacion/d1");
        // Only one rating was written under the driver, so the first child is it, whatever key it
        // was stored under.
        DataSnapshot rate = rates.getChildren().iterator().next();
        // The 4 stars come back as the text "4.0", not as a number.
        assertEquals("4.0", rate.child("rates").getValue());
        String comments = (String) rate.child("comments").getValue();
        assertTrue(comments, comments.contains("Llego rapido") && comments.contains("Buena conversación"));
        // Rules out a compliment that was not picked being joined in as the word null.
        assertFalse(comments, comments.contains("null"));
        assertEquals("4", leer("Chofer/d1/rates").getValue());
        // One more than the 3 trips set up, read back as a Long.
        assertEquals(4L, leer("Usuarios/u1/viajes").getValue());
        // The trip's location service is stopped once the rating is in.
        assertEquals(cServiceLocation.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());

        // Advances the clock 1.2 s, by which time the screen has opened MainActivity;
        // getNextStartedActivity also takes that intent off the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Another rider's later rating is no business of this finished screen
        guardar("Calificacion/d1/otra", Map.of("rates", "2"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // Null means the new child under Calificacion/d1 started no further screen, so nothing
        // left listening on that path opens MainActivity again.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noStarsStoresNothingAndAsksForARating() {
        RateActivity activity = Robolectric.buildActivity(RateActivity.class).setup().get();
        activity.findViewById(R.id.btnSubmit).performClick();
        idle();

        // With no stars set, submit writes no Calificacion/d1 node at all.
        assertFalse(leer("Calificacion/d1").exists());
        assertEquals("Porfavor califique el servicio del conductor", ShadowToast.getTextOfLatestToast());
    }
}
