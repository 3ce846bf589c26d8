/*
 * Binds one trip row of a RecyclerView: text fields, a rider photo and a small map with the trip's
 * start and destination. setDetails stores the two points in uno and dos, and onMapReady reads
 * them to place markers and frame the camera. A holder whose map is already ready redraws it from
 * setDetails. Clicks and long clicks are passed, with the adapter position, to the listener given
 * through setOnClickListener.
 */
package com.fennovo.pasajero.usuario.Constans;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Common.Common;
import com.fennovo.pasajero.usuario.Remote.IGoogleAPI;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class ViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {
    View mView;
    private ClickListener mClickListener;
    MapView map;
    GoogleMap gMap;
    LatLng uno;
    LatLng dos;

    IGoogleAPI mService;

    /**
     * A MapView inside a list gets no activity lifecycle calls, so onCreate and onResume are
     * driven by hand here before the map is requested.
     */
    public ViewHolder(View itemView) {
        super(itemView);
        map = itemView.findViewById(R.id.mylocMap);


        map.getMapAsync(this);
        if (map != null) {
            map.onCreate(null);
            map.onResume();
            map.getMapAsync(this);


        }

        mService = Common.getGoogleService();


        mView = itemView;

        // The position is read when the tap happens, so a row that has moved reports its current
        // index. During a pending layout change it reports RecyclerView.NO_POSITION (-1).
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
                // Returning true consumes the long press, so no plain click follows it.
                return true;
            }
        });
    }

    /**
     * Fills the row's views from the arguments and parses the trip's two points. It then draws the
     * map at once if the map is already available; otherwise onMapReady draws it later.
     */
    public void setDetails(Context ctx, String Fotouser, String direccionicio, String direccionDestino, String Precio,
                           String fechaSolicitud, String conductor, String inicio,String fin) {


        TextView fecha = mView.findViewById(R.id.Showfecha);
        TextView Conductor = mView.findViewById(R.id.Showconductor);
        CircleImageView foto = mView.findViewById(R.id.Showfoto);
        TextView diretorio0 = mView.findViewById(R.id.Showdireccioni);
        TextView diretorio1 = mView.findViewById(R.id.Showdireccionf);
        TextView Total = mView.findViewById(R.id.Showprecio);
        MaterialRatingBar Calificacion = mView.findViewById(R.id.Showrating);




        // The rating bar always shows five stars, because no rating is passed in.
        Calificacion.setRating(5.0f);
        fecha.setText(fechaSolicitud);
        diretorio0.setText(direccionicio);
        diretorio1.setText(direccionDestino);
        Conductor.setText(conductor);
        Total.setText(Common.moneda+" " + Precio);


        // inicio and fin are "lat,lng" strings, so "3.45,-76.53" gives LatLng(3.45, -76.53). A
        // string without a comma throws ArrayIndexOutOfBoundsException, and a non-numeric part
        // throws NumberFormatException.
        String[] separated = inicio.split(",");
        uno = new LatLng(Double.parseDouble(separated[0]), Double.parseDouble(separated[1]));




        String[] separated0 = fin.split(",");
        dos = new LatLng(Double.parseDouble(separated0[0]), Double.parseDouble(separated0[1]));

        // With no photo URL, nothing is loaded and the layout's default image is shown.
        if (Fotouser != null && !TextUtils.isEmpty(Fotouser)) {

            Picasso.get().load(Fotouser).into(foto);


        } else {
            // Cancelling drops any load still pending from an earlier bind, so a late image cannot
            // land on this row.
            Picasso.get().cancelRequest(foto);
            foto.setImageResource(R.mipmap.ic_launcher);
        }

        // A reused row whose map is already ready redraws it for this trip.
        if (gMap != null) {
            onMapReady(gMap);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Initialising first lets BitmapDescriptorFactory build the marker icons from resources.
        MapsInitializer.initialize(itemView.getContext());
        gMap = googleMap;
        // The previous trip's markers go first, so each run draws only this trip.
        gMap.clear();

        gMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.markerusuario)).
                position(uno).title("Inicio"));
        // These instant moves are replaced by the animated framing at the end of this method.
        gMap.moveCamera(CameraUpdateFactory.newLatLng(uno));

        gMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.markercasa)).
                position(dos).title("Destino"));
        gMap.moveCamera(CameraUpdateFactory.newLatLng(dos));

        // Obtener el tamaño de la pantalla
        Resources res = itemView.getContext().getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // The padding is based on the screen's size, not on the map view's size.
        int ancho = metrics.widthPixels;
        int altura = metrics.heightPixels;

// Obtener el tamaño más pequeño entre el ancho y la altura
        int minSize = Math.min(ancho, altura);

// Calcular el tamaño del padding como un porcentaje del tamaño más pequeño
        int padding = (int) (minSize * 0.07); // 7% del tamaño más pequeño

// Calcular el punto opuesto a "dos" respecto a "uno"
        LatLng puntoOpuesto = new LatLng((uno.latitude * 2)-dos.latitude, (uno.longitude * 2)-dos.longitude);

// Límites que incluyen "dos" y su punto opuesto, dejando "uno" en el centro
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(dos)
                .include(puntoOpuesto)
                .build();

// Animar la cámara para centrar los puntos y agregar el padding
        gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));



    }




    /**
     * The click handlers read this field when a tap happens, so it must be set before the row is
     * tapped.
     */
    public void setOnClickListener(ViewHolder.ClickListener clickListener) {
        mClickListener = clickListener;

    }

    /**
     * Receives the tapped row view and its adapter position, for both plain and long presses.
     */
    public interface ClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);


    }


}
