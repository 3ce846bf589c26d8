/*
 * Shows the trip after an offer is accepted: the driver's name and photo from Chofer/<id>, the
 * agreed price, the waiting countdown relayed by local broadcast, and a chat button. The driver id
 * and price come from the intent or, when it has none, from preferences, and are written back each
 * time so a later launch can restore them. Location tracking starts only when cServiceLocation
 * reports it is not running. The chat button looks up the driver's token before opening
 * MessageActivity.
 */
package com.fennovo.pasajero.usuario.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Common.Common;
import com.fennovo.pasajero.usuario.Model.Token;
import com.fennovo.pasajero.usuario.Service.CountdownTimerService;
import com.fennovo.pasajero.usuario.Service.cBroadcastReciverLocation;
import com.fennovo.pasajero.usuario.Service.cServiceLocation;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The accepted driver and the agreed price, the driver's waiting countdown once the driver has
 * arrived, and the chat with the driver. Starts the trip service.
 */
public class servicio_aceptado extends AppCompatActivity {

    SharedPreferences pref;
    String idconductor, preciopropuesta;
    TextView txtnombre, txtprecio, txtcontador;
    CircleImageView foto;
    cBroadcastReciverLocation oB;

    // CountdownTimerService sends the time left in VALUE; without VALUE the countdown has stopped
    private final BroadcastReceiver contador = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String value = intent.getStringExtra("VALUE");
            // Without VALUE the countdown text is cleared.
            txtcontador.setText(value == null ? "" : value);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicio_aceptado);
        txtnombre = findViewById(R.id.nombreconductor);
        txtprecio = findViewById(R.id.precioservicio);
        txtcontador = findViewById(R.id.contador);
        foto = findViewById(R.id.fotoconductor);

        // Opened without extras (from the countdown's notification) it shows the stored trip
        pref = getApplicationContext().getSharedPreferences(Common.nameSesion, MODE_PRIVATE);
        idconductor = getIntent().getStringExtra("idconductor");
        preciopropuesta = getIntent().getStringExtra("preciopropuesta");
        // Only the idconductor extra is tested; when it is present, preciopropuesta comes from the
        // intent even if that extra is absent.
        if (idconductor == null) {
            idconductor = pref.getString(getString(R.string.uidconductor), "");
            preciopropuesta = pref.getString(getString(R.string.preciopropuesta), "");
        }
        // Written back on every path, so the stored pair matches what is shown; Splash reads it
        // for stages 2 and 3.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(getString(R.string.uidconductor), idconductor);
        editor.putString(getString(R.string.preciopropuesta), preciopropuesta);
        editor.commit();

        txtprecio.setText(Common.moneda + " " + preciopropuesta);
        FirebaseDatabase.getInstance().getReference("Chofer").child(idconductor).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each field is checked on its own, so a driver with a name but no photo still
                // shows the name.
                if (dataSnapshot.child("name").exists()) {
                    txtnombre.setText(dataSnapshot.child("name").getValue(String.class));
                }
                if (dataSnapshot.child("avatarperfil").exists()) {
                    Picasso.get().load(dataSnapshot.child("avatarperfil").getValue(String.class)).into(foto);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        // Listens for the countdown action; the matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(contador, new IntentFilter(CountdownTimerService.TIME_INFO));

        // serviceRunning is a static flag on cServiceLocation. Checking it keeps a reopened screen
        // from starting the tracking a second time.
        if (!cServiceLocation.serviceRunning) {
            oB = new cBroadcastReciverLocation();
            oB.setContext(this);
            oB.iniciar();
        }

        findViewById(R.id.btnchat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token is fetched at tap time. With no Tokens entry for the driver, the chat
                // still opens but carries an empty token.
                FirebaseDatabase.getInstance().getReference("Tokens").child(idconductor).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Intent intent = new Intent(servicio_aceptado.this, MessageActivity.class);
                        intent.putExtra("userid", idconductor);
                        intent.putExtra("tokensito", dataSnapshot.exists() ? dataSnapshot.getValue(Token.class).getToken() : "");
                        startActivity(intent);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, so no countdown reaches a destroyed
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contador);
        super.onDestroy();
    }
}
