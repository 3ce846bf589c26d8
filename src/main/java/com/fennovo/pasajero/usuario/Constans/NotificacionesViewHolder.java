/*
 * Looks up the title, description, expiry-date, image and delete-button views of one notification
 * row once, so that NotificacionesAdapter can fill them on every bind without searching the layout
 * again.
 */
package com.fennovo.pasajero.usuario.Constans;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovo.pasajero.R;

public class NotificacionesViewHolder extends RecyclerView.ViewHolder {
    public TextView titulo, descripcion,fecha;
    public ImageView imagen;
    public Button eliminar;
    public NotificacionesViewHolder(@NonNull final View itemView) {
        super(itemView);
        titulo= itemView.findViewById(R.id.tv_title);
        descripcion = itemView.findViewById(R.id.tv_description);
        fecha=itemView.findViewById(R.id.tv_expiry_date);
        imagen = itemView.findViewById(R.id.image_noti);
        eliminar = itemView.findViewById(R.id.buttoneliminar);
    }
}
