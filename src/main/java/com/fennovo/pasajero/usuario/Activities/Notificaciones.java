/*
 * Lists the notifications kept in the local SQLite store. cargar reads them all and installs a
 * fresh adapter, once at creation and again whenever a "carga" local broadcast arrives. The
 * receiver is registered after the first load and unregistered in onDestroy.
 */
package com.fennovo.pasajero.usuario.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Constans.NotificacionesAdapter;
import com.fennovo.pasajero.usuario.database.SqliteDatabase;

/**
 * The stored push messages; reloaded on "carga", which is sent when one is stored or deleted.
 */
public class Notificaciones extends AppCompatActivity {

    RecyclerView lista;
    SqliteDatabase mDatabase;

    private final BroadcastReceiver carga = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cargar();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista);
        lista = findViewById(R.id.lista);
        lista.setLayoutManager(new LinearLayoutManager(this));
        mDatabase = new SqliteDatabase(this);
        cargar();
        // Registered after the first cargar, so the receiver never runs before lista and mDatabase
        // are set.
        LocalBroadcastManager.getInstance(this).registerReceiver(carga, new IntentFilter("carga"));
    }

    private void cargar() {
        // A new adapter over a freshly read list replaces the old one rather than updating it, so
        // the rows match the database at that moment.
        lista.setAdapter(new NotificacionesAdapter(this, mDatabase.listNotifications()));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(carga);
        super.onDestroy();
    }
}
