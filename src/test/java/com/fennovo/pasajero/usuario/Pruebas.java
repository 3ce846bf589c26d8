package com.fennovo.pasajero.usuario;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.fennovo.pasajero.usuario.Common.Common;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the tests share: the session that sign-in would store, the database, the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Pruebas {

    @Before
    public void host() {
        // The host creates the manifest's providers; Robolectric leaves that to the test
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fennovo.pasajero.com.squareup.picasso");
    }

    protected static SharedPreferences sesion() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Common.nameSesion, 0);
    }

    protected static void guardar(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    protected static DataSnapshot leer(String path) {
        DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return read[0];
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
