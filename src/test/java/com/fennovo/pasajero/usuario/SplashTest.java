/*
 * Checks which screen Splash opens for each stored trip stage, posicion, with the driver and price
 * taken from the session.
 */
package com.fennovo.pasajero.usuario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fennovo.pasajero.usuario.Activities.MainActivity;
import com.fennovo.pasajero.usuario.Activities.RateActivity;
import com.fennovo.pasajero.usuario.Activities.Splash;
import com.fennovo.pasajero.usuario.Activities.servicio_aceptado;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends Pruebas {

    /**
     * Stores the stage with driver d1 and price 15.00, builds a new Splash and returns the intent
     * it started.
     */
    private Intent abrir(int posicion) {
        sesion().edit().putInt("posicion", posicion).putString("uidconductor", "d1").putString("preciopropuesta", "15.00").commit();
        return shadowOf(Robolectric.buildActivity(Splash.class).setup().get()).getNextStartedActivity();
    }

    @Test
    public void opensTheScreenOfTheTripsStage() {
        // Stage 3 reopens servicio_aceptado with the stored driver and price as extras; stage 5
        // opens RateActivity and stage 1 MainActivity.
        Intent aceptado = abrir(3);
        assertEquals(servicio_aceptado.class.getName(), aceptado.getComponent().getClassName());
        assertEquals("d1", aceptado.getStringExtra("idconductor"));
        assertEquals("15.00", aceptado.getStringExtra("preciopropuesta"));
        assertEquals(RateActivity.class.getName(), abrir(5).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), abrir(1).getComponent().getClassName());
    }
}
