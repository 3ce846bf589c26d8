package com.fennovo.pasajero.usuario.Constans;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Common.Common;
import com.fennovo.pasajero.usuario.Remote.IGoogleAPI;

/**
 * Same as ViewHolderdi, except that destinos may hold two addresses separated by "|", shown on two
 * lines.
 */
public class ViewHolderdi2 extends RecyclerView.ViewHolder {

    View mView;







    IGoogleAPI mService = Common.getGoogleService();

    private ClickListener mClickListener;

    public ViewHolderdi2(View itemView) {
        super(itemView);


        mView = itemView;

        mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                mClickListener.onItemClick(view, getAdapterPosition());


            }
        });

        mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                mClickListener.onItemLongClick(view, getAdapterPosition());
                return true;
            }
        });
    }

    public void setDetails(Context ctx, String destinos, String detalle, String estado) {

        TextView destinos1 = mView.findViewById(R.id.txtdireccion1);
        TextView destinos11 = mView.findViewById(R.id.txtdireccion11);

        // split takes a regex, so "|" must be escaped; unescaped it would split between every
        // character. For example, "Calle 5|Calle 9" gives "Calle 5" and "Calle 9", and "Calle 5|"
        // gives "Calle 5" and "", as the limit -1 keeps trailing empty parts. Parts after a
        // second "|" are not shown.
        if (destinos.contains("|")) {
            // Dividir el strings en dos partes utilizando el separador "|"
            String[] p = destinos.split("\\|", -1);

            Log.d("analiza"," "+destinos);
            // Obtener las dos partes del strings
            String parte1 = p[0];
            Log.d("analiza1"," "+parte1);
            String parte2 = p[1];
            Log.d("analiza2"," "+parte2);


            destinos1.setText(parte1);
            destinos11.setText(parte2);
        }else {

            // A reused row may still show a second address, so that line is cleared.
            destinos1.setText(destinos);
            destinos11.setText("");

        }







        // estado must not be null. "mal" collapses the row to zero size and GONE so it leaves no
        // gap.
        if (estado.equals("mal")) {


            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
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

    public void setOnClickListener(ViewHolderdi2.ClickListener clickListener) {
        mClickListener = clickListener;

    }

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);


    }


}
