/*
 * Chooses the first screen from the trip stage stored in posicion and then closes itself. Stages 2
 * and 3 reopen servicio_aceptado with the stored driver and agreed price, and 4 and 5 open
 * RateActivity. Anything else, including no stored stage (default 1), opens MainActivity.
 */
package com.fennovo.pasajero.usuario.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Common.Common;

/**
 * The launcher: opens the screen for the trip's stage stored in posicion (2 offer accepted, 3
 * driver arrived, 4 dropped off, 5 rating, else the main screen).
 */
public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = getApplicationContext().getSharedPreferences(Common.nameSesion, MODE_PRIVATE);
        int posicion = pref.getInt(getString(R.string.posicion), 1);
        Intent intent;
        if (posicion == 2 || posicion == 3) {
            intent = new Intent(this, servicio_aceptado.class);
            intent.putExtra("idconductor", pref.getString(getString(R.string.uidconductor), ""));
            intent.putExtra("preciopropuesta", pref.getString(getString(R.string.preciopropuesta), ""));
        } else if (posicion == 4 || posicion == 5) {
            intent = new Intent(this, RateActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        // Finishing after the start removes this screen from the back stack, so Back does not
        // return to it.
        finish();
    }
}
