/*
 * Builds a trip request and follows the drivers' offers on it. The pickup comes from the device's
 * last known location once location permission is held, and the destination from a tapped saved
 * row. Each stores its coordinates and address name in the session preferences and calls
 * mostrarTarifas, which does nothing until both are set and then loads the service types into
 * Myadapter with the trip's km and minutes. pedir writes the request from those preferences and
 * the static envio_ fields, then starts a live listener on Propuestas/<uid>; a cancel_pickup
 * broadcast detaches it and empties the offers.
 */
package com.fennovo.pasajero.usuario.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Common.Common;
import com.fennovo.pasajero.usuario.Constans.MapAnimator;
import com.fennovo.pasajero.usuario.Constans.Myadapter;
import com.fennovo.pasajero.usuario.Constans.ViewHolderdi;
import com.fennovo.pasajero.usuario.Constans.ViewHolderdi2;
import com.fennovo.pasajero.usuario.Constans.ViewHolderregateo;
import com.fennovo.pasajero.usuario.Model.Token;
import com.fennovo.pasajero.usuario.Model.tipos;
import com.fennovo.pasajero.usuario.Remote.IFCMService;
import com.fennovo.pasajero.usuario.Service.cServiceLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The trip request: pickup at the device's location, a saved destination, the fares of the service
 * types, the request, and the drivers' offers on it.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, ViewHolderdi.ClickListener, ViewHolderdi2.ClickListener {

    // The chosen service type and its fare; envio_ganancia_conductor is the discount, when one applies
    public static String envio_tipo, envio_precio, envio_ganancia_conductor;
    // Average speed in the city, in km/h, for the trip's minutes
    static final double VELOCIDAD_PROMEDIO = 20;

    /**
     * Session store shared with the other screens. pedir sends the coordinates and names last
     * written here, not the inicio and destino fields.
     */
    SharedPreferences pref;
    /**
     * mitoken keeps its initial value until the Tokens read below returns; a request sent or an
     * offer row bound before then gets that initial value.
     */
    String uid_usuario, mitoken = "";
    /**
     * Whole-number discount from the promo preference, 0 when none is stored. Myadapter gets descu
     * > 0 as its flag and descu as the amount, and pedir adds ganancia only when it is positive.
     */
    int descu;
    IFCMService mService;
    MapView mapView;
    GoogleMap gMap;
    RecyclerView recyclerDestinos, recyclerTipos, recyclerPropuestas;
    View lahoras;
    /**
     * Both stay null until the location and a destination row set them; mostrarTarifas and
     * dibujarRuta do nothing while either is null.
     */
    LatLng inicio, destino;
    final List<DataSnapshot> destinos = new ArrayList<>();
    /**
     * Mirrors the children of Propuestas/<uid> by key. Rows are inserted and removed one at a
     * time, so an offer that stays keeps its bound row.
     */
    final List<DataSnapshot> propuestas = new ArrayList<>();
    DatabaseReference propuestasRef;
    /**
     * Non-null exactly while the listener is attached: escucharPropuestas uses it to avoid
     * attaching twice, and dejarPropuestas uses it to detach.
     */
    ValueEventListener propuestasListener;

    // MyFirebaseMessaging sends cancel_pickup when the request is cancelled
    private final BroadcastReceiver cancelPickup = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Detaches before clearing, so a later update from the old request cannot refill the
            // list.
            dejarPropuestas();
            Toast.makeText(MainActivity.this, "Su solicitud fue cancelada", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // These statics outlive the activity; resetting them here keeps a type chosen in an
        // earlier instance of this screen out of a new request.
        envio_tipo = "";
        envio_precio = "";
        envio_ganancia_conductor = "";
        pref = getApplicationContext().getSharedPreferences(Common.nameSesion, MODE_PRIVATE);
        uid_usuario = pref.getString(getString(R.string.uid_usuario), "");
        String promo = pref.getString(getString(R.string.promo), "");
        // The cast truncates: a stored "15.7" gives 15 and "0.5" gives 0, which counts as no
        // discount. A value that is not a number makes parseDouble throw and onCreate fail.
        descu = TextUtils.isEmpty(promo) ? 0 : (int) Double.parseDouble(promo);
        mService = Common.getFCMService();

        mapView = findViewById(R.id.map);
        // MapView needs its lifecycle calls forwarded; this call pairs with the onResume, onPause
        // and onDestroy forwards below.
        mapView.onCreate(savedInstanceState);
        // onMapReady arrives later, and the pickup may or may not be known by then, so both
        // onMapReady and mostrarTarifas call dibujarRuta.
        mapView.getMapAsync(this);
        lahoras = findViewById(R.id.lahoras);

        recyclerDestinos = findViewById(R.id.recycler_destinos);
        recyclerDestinos.setLayoutManager(new LinearLayoutManager(this));
        recyclerDestinos.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // A saved destination whose name contains "|" uses the second row layout (type 2);
                // every other row uses type 1. onCreateViewHolder switches on this number.
                return texto(destinos.get(position), "destinos").contains("|") ? 2 : 1;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                if (viewType == 2) {
                    // Both holder types report taps to this activity's onItemClick, so the
                    // position indexes destinos in either case.
                    ViewHolderdi2 holder = new ViewHolderdi2(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_destino2, parent, false));
                    holder.setOnClickListener(MainActivity.this);
                    return holder;
                }
                ViewHolderdi holder = new ViewHolderdi(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_destino, parent, false));
                holder.setOnClickListener(MainActivity.this);
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                DataSnapshot ds = destinos.get(position);
                // Chooses setDetails by the holder's class, which matches the view type
                // getItemViewType gave for the same position.
                if (holder instanceof ViewHolderdi2) {
                    ((ViewHolderdi2) holder).setDetails(MainActivity.this, texto(ds, "destinos"), texto(ds, "detalle"), texto(ds, "estado"));
                } else {
                    ((ViewHolderdi) holder).setDetails(MainActivity.this, texto(ds, "destinos"), texto(ds, "detalle"), texto(ds, "estado"));
                }
            }

            @Override
            public int getItemCount() {
                return destinos.size();
            }
        });

        recyclerTipos = findViewById(R.id.recycler_tipos);
        recyclerTipos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        recyclerPropuestas = findViewById(R.id.recycler_propuestas);
        recyclerPropuestas.setLayoutManager(new LinearLayoutManager(this));
        recyclerPropuestas.setAdapter(new RecyclerView.Adapter<ViewHolderregateo>() {
            @NonNull
            @Override
            public ViewHolderregateo onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ViewHolderregateo holder = new ViewHolderregateo(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_propuesta, parent, false));
                // The offer is taken or turned down with its buttons; a tap on the row does nothing
                holder.setOnClickListener(new ViewHolderregateo.ClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolderregateo holder, int position) {
                DataSnapshot ds = propuestas.get(position);
                // The row gets the offer key, the driver's tokenref, mService and mitoken. mitoken
                // is read at bind time, so a row bound before the Tokens read returns holds the
                // initial value.
                holder.setDetails(MainActivity.this, texto(ds, "modelo"), texto(ds, "nombre"), texto(ds, "calificacion"),
                        texto(ds, "preciopropuesta"), texto(ds, "tiempo"), texto(ds, "distancia"), ds.getKey(),
                        texto(ds, "tokenref"), texto(ds, "fotoconductor"), mService, mitoken, texto(ds, "logoempresa"));
            }

            @Override
            public int getItemCount() {
                return propuestas.size();
            }
        });

        findViewById(R.id.btnpedir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pedir();
            }
        });
        findViewById(R.id.btnreferido).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Referido.class));
            }
        });
        findViewById(R.id.btnnotificaciones).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Notificaciones.class));
            }
        });
        findViewById(R.id.btnhistorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Historial.class));
            }
        });

        // Saved destinations are read once; the list does not refresh while this screen is open.
        FirebaseDatabase.getInstance().getReference("Destinos").child(uid_usuario).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    destinos.add(ds);
                }
                recyclerDestinos.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        FirebaseDatabase.getInstance().getReference("Tokens").child(uid_usuario).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Checked with exists() first, because getValue returns null for a missing node
                // and getToken would then fail.
                if (dataSnapshot.exists()) {
                    mitoken = dataSnapshot.getValue(Token.class).getToken();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        // Registered in onCreate and unregistered in onDestroy, so a cancellation is heard for as
        // long as this activity exists, even in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelPickup, new IntentFilter("cancel_pickup"));

        // With the permission already granted, the pickup is read at once; otherwise
        // onRequestPermissionsResult reads it after a grant. After a denial inicio stays null and
        // no fares appear.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            obtenerInicio();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, cServiceLocation.ACCESS_LOCATION_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the length because the result arrays are empty when the permission request is
        // interrupted.
        if (requestCode == cServiceLocation.ACCESS_LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            obtenerInicio();
        }
    }

    // The pickup: the device's last known location and the first address line Android gives for it
    @SuppressLint("MissingPermission")
    private void obtenerInicio() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // GPS first, then network. Both return cached fixes, so no new location is requested. When
        // neither has one, the method returns with no pickup and nothing here retries.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            return;
        }
        inicio = new LatLng(location.getLatitude(), location.getLongitude());
        // Fallback name when the geocoder finds nothing or throws: a fix at 12.5, -70.1 is stored
        // as "12.5,-70.1".
        String direccion = inicio.latitude + "," + inicio.longitude;
        try {
            List<Address> addresses = new Geocoder(this).getFromLocation(inicio.latitude, inicio.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                direccion = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(getString(R.string.iniciolat), String.valueOf(inicio.latitude));
        editor.putString(getString(R.string.iniciolng), String.valueOf(inicio.longitude));
        editor.putString(getString(R.string.nombredir1), direccion);
        // commit writes before it returns, so the values are stored before the fares and a later
        // pedir use them.
        editor.commit();
        mostrarTarifas();
    }

    // A tapped destination row: its detalle is "lat,lng"
    @Override
    public void onItemClick(View view, int position) {
        DataSnapshot ds = destinos.get(position);
        // Precondition: detalle holds at least two comma-separated numbers, latitude first.
        // "-12.05,-77.04" gives LatLng(-12.05, -77.04); fewer parts or non-numbers throw.
        String[] detalle = texto(ds, "detalle").split(",");
        destino = new LatLng(Double.parseDouble(detalle[0]), Double.parseDouble(detalle[1]));
        SharedPreferences.Editor editor = pref.edit();
        // The row's destinos text becomes the destination name that pedir sends as direccion2.
        editor.putString(getString(R.string.nombredir2), texto(ds, "destinos"));
        editor.putString(getString(R.string.finlat), String.valueOf(destino.latitude));
        editor.putString(getString(R.string.finlng), String.valueOf(destino.longitude));
        editor.commit();
        mostrarTarifas();
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    // The route and the fare of each service type for the trip's km and minutes
    private void mostrarTarifas() {
        // Called from both the pickup and the destination paths; whichever finishes second
        // produces the fares.
        if (inicio == null || destino == null) {
            return;
        }
        float[] metros = new float[1];
        // Straight-line distance on the WGS84 ellipsoid in metres, not road distance.
        Location.distanceBetween(inicio.latitude, inicio.longitude, destino.latitude, destino.longitude, metros);
        final double km = metros[0] / 1000d;
        // Minutes at the fixed average speed: 5 km / 20 km/h × 60 gives 15; 0.1 km gives 0.3,
        // which rounds to 0.
        final int minutos = (int) Math.round(km / VELOCIDAD_PROMEDIO * 60);
        dibujarRuta();
        // Types are read fresh on each call, and a new Myadapter replaces the old one, so the
        // fares follow the latest km and minutes.
        FirebaseDatabase.getInstance().getReference("Tipos").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<tipos> lista = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // Each child is mapped onto tipos by its field names.
                    lista.add(ds.getValue(tipos.class));
                }
                recyclerTipos.setAdapter(new Myadapter(MainActivity.this, lista, km, minutos, descu > 0, descu, lahoras));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void dibujarRuta() {
        if (gMap != null && inicio != null && destino != null) {
            // The route passed in has only two points, start and end; no road geometry is computed
            // here.
            MapAnimator.getInstance().animateRoute(gMap, Arrays.asList(inicio, destino), this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map for dibujarRuta and draws now if both points are already set.
        gMap = googleMap;
        dibujarRuta();
    }

    private void pedir() {
        // Only the destination and envio_tipo are checked; the pickup and personal fields are sent
        // from preferences as they stand.
        if (destino == null) {
            Toast.makeText(this, "Elija un destino", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(envio_tipo)) {
            Toast.makeText(this, "Elija un tipo de servicio", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> solicitud = new HashMap<>();
        solicitud.put("status", "Pendiente");
        solicitud.put("precio", envio_precio);
        solicitud.put("tipo", envio_tipo);
        // ganancia is sent only when a discount applies, using the same descu test as the fare
        // list.
        if (descu > 0) {
            solicitud.put("ganancia", envio_ganancia_conductor);
        }
        solicitud.put("customer", mitoken);
        solicitud.put("uid", uid_usuario);
        solicitud.put("nombre", pref.getString(getString(R.string.cliente), ""));
        solicitud.put("foto", pref.getString(getString(R.string.foto_cliente), ""));
        solicitud.put("telefono", pref.getString(getString(R.string.telefono), ""));
        solicitud.put("instruccion", pref.getString(getString(R.string.instruccion), ""));
        solicitud.put("metodo", pref.getString(getString(R.string.metodo), ""));
        solicitud.put("lat", pref.getString(getString(R.string.iniciolat), ""));
        solicitud.put("lng", pref.getString(getString(R.string.iniciolng), ""));
        solicitud.put("lat2", pref.getString(getString(R.string.finlat), ""));
        solicitud.put("lng2", pref.getString(getString(R.string.finlng), ""));
        solicitud.put("direccion1", pref.getString(getString(R.string.nombredir1), ""));
        solicitud.put("direccion2", pref.getString(getString(R.string.nombredir2), ""));
        // setValue replaces the whole node at Solicitudes/<type>/<uid>, so pressing again
        // overwrites this user's earlier request of the same type instead of adding one.
        FirebaseDatabase.getInstance().getReference("Solicitudes").child(envio_tipo).child(uid_usuario).setValue(solicitud);
        Toast.makeText(this, "Buscando conductor", Toast.LENGTH_SHORT).show();
        // Repeated presses do not stack listeners, because escucharPropuestas returns while one is
        // attached.
        escucharPropuestas();
    }

    // The offers, live. A row stays bound while its offer stands: each bind starts the offer's timer
    private void escucharPropuestas() {
        if (propuestasListener != null) {
            return;
        }
        propuestasRef = FirebaseDatabase.getInstance().getReference("Propuestas").child(uid_usuario);
        propuestasListener = propuestasRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Reconciles in two passes against the current keys instead of rebuilding, so
                // existing rows are not rebound.
                List<String> keys = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    keys.add(ds.getKey());
                }
                // Walks backwards so a removal does not shift indices still to visit. keys.remove
                // drops each key already shown, leaving only new offers. Example: shown [a,b],
                // server [b,c]: b stays, a is removed at index 0, and c is appended at index 1.
                // Kept entries keep their old snapshot.
                for (int i = propuestas.size() - 1; i >= 0; i--) {
                    if (!keys.remove(propuestas.get(i).getKey())) {
                        propuestas.remove(i);
                        recyclerPropuestas.getAdapter().notifyItemRemoved(i);
                    }
                }
                for (String key : keys) {
                    propuestas.add(dataSnapshot.child(key));
                    // Each append is announced at the new last index, size() - 1.
                    recyclerPropuestas.getAdapter().notifyItemInserted(propuestas.size() - 1);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void dejarPropuestas() {
        if (propuestasListener != null) {
            propuestasRef.removeEventListener(propuestasListener);
            // Set to null so escucharPropuestas can attach again for a later request.
            propuestasListener = null;
        }
        propuestas.clear();
        // Full refresh, since every row went at once.
        recyclerPropuestas.getAdapter().notifyDataSetChanged();
    }

    // The text of a child, "" when it is missing
    static String texto(DataSnapshot ds, String key) {
        // Any value type comes back as text: a number 12 gives "12" and a boolean gives "true". A
        // missing child gives "". Historial uses this too.
        Object value = ds.child(key).getValue();
        return value == null ? "" : String.valueOf(value);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // Pauses the MapView before super, the reverse of the onResume order.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelPickup);
        // MapAnimator is a shared instance obtained through getInstance, so its route is stopped
        // here before the map is destroyed.
        MapAnimator.getInstance().stopRoute();
        mapView.onDestroy();
        super.onDestroy();
    }
}
