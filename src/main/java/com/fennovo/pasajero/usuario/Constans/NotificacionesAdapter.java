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
 * Lists stored push notifications. Deleting a row removes it from SQLite only; listProducts is
 * left unchanged, so the screen must reload when it receives "carga".
 */
public class NotificacionesAdapter extends RecyclerView.Adapter<NotificacionesViewHolder> {
    private List<PushNotification> listProducts;
    private Context context;
    private SqliteDatabase mDatabase;

    public NotificacionesAdapter(Context context, List<PushNotification> listProducts) {
        this.context = context;
        this.listProducts = listProducts;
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
        final PushNotification singleProduct= listProducts.get(position);
        holder.name.setText(singleProduct.getTitle());
        holder.cantidad.setText(singleProduct.getDescription());
        holder.fecha.setText(singleProduct.getFecha());
        // The image view is hidden when there is no image, so a recycled row does not show an
        // earlier picture.
        if (singleProduct.getImage()!=null){
            holder.imagen.setVisibility(View.VISIBLE);
            Picasso.get().load(singleProduct.getImage()).into(holder.imagen);
        }
        else {
            holder.imagen.setVisibility(View.GONE);
        }
        holder.eliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletes the id captured at bind time, then broadcasts "carga" so that the list
                // owner reloads.
                mDatabase.deleteProduct(singleProduct.getId());
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("carga"));

            }
        });

    }

    @Override
    public int getItemCount() {
        return listProducts.size();
    }
}
