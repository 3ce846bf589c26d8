package com.fennovo.pasajero.usuario;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fennovo.pasajero.usuario.Common.Common;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Map;

import fcm.FcmServer;

/**
 * What the tests share: the session that sign-in would store, the database, the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Pruebas {

    protected FcmServer fcm;

    @Before
    public void host() {
        // The host creates the manifest's providers; Robolectric leaves that to the test
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fennovo.pasajero.com.squareup.picasso");
    }

    @After
    public void pararFcm() {
        if (fcm != null) {
            fcm.stop();
        }
    }

    // The FCM send endpoint's stand-in, where the app sends
    protected void arrancarFcm() throws IOException {
        fcm = new FcmServer(0);
        Common.fcmURL = fcm.url();
    }

    // The first message that the phone with this token got
    protected Map<String, String> entregado(String token) throws InterruptedException {
        for (int i = 0; i < 100 && fcm.delivered(token).isEmpty(); i++) {
            Thread.sleep(50);
        }
        return fcm.delivered(token).get(0);
    }

    // Time for the answers from this machine's servers to reach the main thread
    protected static void esperar() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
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

    // The row at this position, once the list is laid out
    protected static View fila(RecyclerView lista, int position) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 4000);
        return lista.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
