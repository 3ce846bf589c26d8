/*
 * Binds one row in a RecyclerView of destinations. setDetails writes the address text and then
 * either collapses the row or restores its normal size, depending on estado. Clicks and long
 * clicks reach the listener set through setOnClickListener, along with the row's adapter position.
 * mService is fetched from Common when each holder is built.
 */
package com.fennovo.pasajero.usuario.Constans;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Common.Common;
import com.fennovo.pasajero.usuario.Remote.IGoogleAPI;

public class ViewHolderdi extends RecyclerView.ViewHolder {

    View mView;







    IGoogleAPI mService = Common.getGoogleService();

    private ClickListener mClickListener;

    public ViewHolderdi(View itemView) {
        super(itemView);


        mView = itemView;

        // The listener is read at tap time, so setOnClickListener must be called before the row is
        // tapped.
        mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                mClickListener.onItemClick(view, getAdapterPosition());


            }
        });

        mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Returning true consumes the long press, so no plain click follows it.
                mClickListener.onItemLongClick(view, getAdapterPosition());
                return true;
            }
        });
    }

    public void setDetails(Context ctx, String destinos, String detalle, String estado) {

        TextView destinosup = mView.findViewById(R.id.direccionesfinales);

        destinosup.setText(destinos);

        // Only the exact value "mal" hides the row, and any other value shows it. A null estado
        // throws NullPointerException.
        if (estado.equals("mal")) {


            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // The zero size, together with GONE, keeps the hidden row from taking any space in the
            // list.
            layoutParams.height = 0; // Establece la altura en 0
            layoutParams.width = 0;  // Establece el ancho en 0
            itemView.setLayoutParams(layoutParams);

            itemView.setVisibility(View.GONE);
        } else {
            // A reused row may have been collapsed, so the layout's own size is restored.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setLayoutParams(layoutParams);

            itemView.setVisibility(View.VISIBLE);
        }


    }

    public void setOnClickListener(ViewHolderdi.ClickListener clickListener) {
        mClickListener = clickListener;

    }

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);


    }


}
