/*
 * Shows the passenger's referral code, how many referrals it has collected and the free trips
 * those are worth. The user can share or copy an invitation text built from that code. onCreate
 * disables both buttons, then muestracodigo reads the user's Usuarios record once, fills the
 * fields and enables the buttons, so the invitation never goes out before the code is known.
 */
package com.fennovo.pasajero.usuario.Activities;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Common.Common;

import java.math.BigDecimal;

public class Referido extends AppCompatActivity {

    ImageView backImg;
    Button btncomparteref,btncopiar;
    TextView codigoreferido,cant_referido,ganancia_referido;
    SharedPreferences pref;
    String uid_usuario,codigo;
    /**
     * Inserted into the invitation text ahead of the referral code, in both share and copy.
     */
    String link="https://share.example/invite";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_invita);
        backImg = findViewById(R.id.backArrow);
        codigoreferido=findViewById(R.id.codigoreferido);
        cant_referido=findViewById(R.id.cantidad_referido);
        ganancia_referido=findViewById(R.id.ganancia_referido);

        btncomparteref=findViewById(R.id.btncompartereferido);
        btncopiar=findViewById(R.id.btncopiarreferido);
        // The invitation needs the code, so both wait for it
        btncomparteref.setEnabled(false);
        btncopiar.setEnabled(false);
        pref = getApplicationContext().getSharedPreferences(Common.nameSesion, MODE_PRIVATE);
        uid_usuario=pref.getString(getString(R.string.uid_usuario),"");
        muestracodigo();

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow starts MainActivity as a new activity rather than finishing this
                // one.
                startActivity(new Intent(Referido.this, MainActivity.class));
            }
        });

        btncomparteref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the share sheet with plain text; resolveActivity returns null when no app
                // can receive ACTION_SEND, and then the tap does nothing.
                String texto="Hola te invito a descargar el app de MiViaje ! "+link+" Usa mi código de referido "+codigo+" y gana credito para viajar gratis";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,texto);
                sendIntent.setType("text/plain");
                if (sendIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(sendIntent);
                }
            }
        });

        btncopiar.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ServiceCast")
            @Override
            public void onClick(View view) {
                String texto="Hola te invito a descargar el app de MiViaje ! "+link+" Usa mi código de referido "+codigo+" y gana credito para viajar gratis";
                // Below Honeycomb the old text clipboard API is used; from Honeycomb on, the text
                // goes in as a ClipData labelled "message". Both paths show the same toast.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboardManager.setText(""+texto);
                    Toast.makeText(Referido.this, "Copiado al Portapapeles", Toast.LENGTH_SHORT).show();
                }
                else{
                    android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("message",""+texto);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(Referido.this, "Copiado al Portapapeles", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void muestracodigo() {
        FirebaseDatabase.getInstance().getReference().child("Usuarios").child(uid_usuario).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Both cod_ref and cont_ref are read from the user record, and the buttons are
                // enabled only after both are in place.
                codigo=snapshot.child("cod_ref").getValue().toString();
                int cont_ref=snapshot.child("cont_ref").getValue(Integer.class);
                // One free trip is earned per ten referrals
                BigDecimal bigDecimal = new BigDecimal(String.valueOf(((double) cont_ref /10)));
                BigDecimal ganancia=new BigDecimal(bigDecimal.toBigInteger());
                codigoreferido.setText(codigo);
                cant_referido.setText(""+cont_ref);
                ganancia_referido.setText(ganancia+" viajes");
                btncomparteref.setEnabled(true);
                btncopiar.setEnabled(true);

            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read shows the database message and leaves share and copy disabled.
                Toast.makeText(Referido.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


}
