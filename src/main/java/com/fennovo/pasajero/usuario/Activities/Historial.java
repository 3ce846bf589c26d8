/*
 * Shows the signed-in user's past trips as a list read once from Historial/<uid>. The uid comes
 * from the session preferences. The adapter is attached before the read, so the screen starts
 * empty; the single-value listener then fills viajes and asks the adapter to redraw. Each row is
 * bound through MainActivity.texto, so a missing field shows as empty text instead of failing.
 * Rows report clicks to this activity, whose two click handlers do nothing.
 */
package com.fennovo.pasajero.usuario.Activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Common.Common;
import com.fennovo.pasajero.usuario.Constans.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's past trips from Historial/<uid>.
 */
public class Historial extends AppCompatActivity implements ViewHolder.ClickListener {

    /**
     * Trip snapshots in the order Firebase returns the children. The adapter reads this list
     * directly, so any change to it must be followed by a notify call.
     */
    final List<DataSnapshot> viajes = new ArrayList<>();
    RecyclerView lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista);
        lista = findViewById(R.id.lista);
        lista.setLayoutManager(new LinearLayoutManager(this));
        // The anonymous adapter reads viajes itself rather than a copy, so its size and rows
        // follow whatever the list holds when it is asked.
        lista.setAdapter(new RecyclerView.Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_historial, parent, false));
                holder.setOnClickListener(Historial.this);
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                DataSnapshot ds = viajes.get(position);
                holder.setDetails(Historial.this, MainActivity.texto(ds, "foto"), MainActivity.texto(ds, "direccioninicio"),
                        MainActivity.texto(ds, "direcciondestino"), MainActivity.texto(ds, "precio"), MainActivity.texto(ds, "fecha"),
                        MainActivity.texto(ds, "conductor"), MainActivity.texto(ds, "inicio"), MainActivity.texto(ds, "fin"));
            }

            @Override
            public int getItemCount() {
                return viajes.size();
            }
        });

        // Same session preferences and uid key that MainActivity reads.
        String uid_usuario = getApplicationContext().getSharedPreferences(Common.nameSesion, MODE_PRIVATE).getString(getString(R.string.uid_usuario), "");
        FirebaseDatabase.getInstance().getReference("Historial").child(uid_usuario).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Appends without clearing first; the single-value listener runs once per
                // onCreate, so rows are not doubled within one screen.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    viajes.add(ds);
                }
                // One full refresh after the loop, since the list goes from empty to its full size
                // in a single step.
                lista.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    // A past trip has nothing more to open
    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}
