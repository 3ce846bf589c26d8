/*
 * Shows each stored push notification's title, description and date in a row, loading its image
 * with Picasso only when one exists. Each row's delete button removes that notification from the
 * database by id and then sends a local "carga" broadcast so the screen reloads the data.
 */
package com.fennovo.pasajero.usuario.Constans;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Model.PushNotification;
import com.fennovo.pasajero.usuario.database.SqliteDatabase;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Lists stored push notifications. Deleting a row removes it from SQLite only; listNotifications is
 * left unchanged, so the screen must reload when it receives "carga".
 */
public class NotificacionesAdapter extends RecyclerView.Adapter<NotificacionesViewHolder> {
    private List<PushNotification> listNotifications;
    private Context context;
    private SqliteDatabase mDatabase;

    public NotificacionesAdapter(Context context, List<PushNotification> listNotifications) {
        this.context = context;
        this.listNotifications = listNotifications;
        // The database helper is built once per adapter from the given context and serves every
        // row's delete button.
        mDatabase= new SqliteDatabase(context);

    }

    @NonNull
    @Override
    public NotificacionesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_notification, parent, false);
        return new NotificacionesViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificacionesViewHolder holder, final int position) {
        final PushNotification notification= listNotifications.get(position);
        holder.titulo.setText(notification.getTitle());
        holder.descripcion.setText(notification.getDescription());
        holder.fecha.setText(notification.getFecha());
        // The image view is set visible or hidden on every bind, because a recycled row may carry
        // the other state from its previous notification.
        if (notification.getImage()!=null){
            holder.imagen.setVisibility(View.VISIBLE);
            Picasso.get().load(notification.getImage()).into(holder.imagen);
        }
        else {
            holder.imagen.setVisibility(View.GONE);
        }
        holder.eliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row's id is captured at bind time, so the tap deletes that notification even
                // if the positions shift later.
                mDatabase.deleteNotification(notification.getId());
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("carga"));

            }
        });

    }

    @Override
    public int getItemCount() {
        return listNotifications.size();
    }
}
