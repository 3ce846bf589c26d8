/*
 * Shows the rating screen a passenger sees after a trip. It loads the driver's name and photo and
 * lets the passenger pick a star value, toggle five praise tags and type a comment. On submit it
 * marks the order concluded, bumps the trip counter, stops the location service and stores the
 * rating. Session state lives in the shared preferences file named by Common.nameSesion, where the
 * position key records the current screen and the driver uid links this screen to the Chofer and
 * Calificacion nodes. submitRateDetails pushes the rate, rereads every rate for that driver to
 * recompute the average, writes it back to the driver record and returns to MainActivity with a
 * cleared task.
 */
package com.fennovo.pasajero.usuario.Activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Common.Common;
import com.fennovo.pasajero.usuario.Constans.FancyToast;
import com.fennovo.pasajero.usuario.Model.Rate;
import com.fennovo.pasajero.usuario.Remote.IFCMService;
import com.fennovo.pasajero.usuario.Remote.IGoogleAPI;
import com.fennovo.pasajero.usuario.Service.cBroadcastReciverLocation;
import com.fennovo.pasajero.usuario.Service.cServiceLocation;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import dmax.dialog.SpotsDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RateActivity extends AppCompatActivity {

    DatabaseReference driverInformationRef,bbdd;
    CircleImageView avatar_image;
    /**
     * Last star value chosen on the bar; 0.0 means nothing was chosen yet, and the submit handler
     * refuses to proceed in that case.
     */
    double ratingStars = 0.0;
    Button txtllego,txtbuenaconversacion,txtbuencoche,txtlimpioyaseado,txtbuenamusica;
    /**
     * Toggle state of each praise button; each flag pairs with the tag string below, which holds
     * the button's label while the flag is true and is empty otherwise.
     */
    boolean rapido=false,conversacion=false,coche=false,limpio=false,musica=false;
    /**
     * These labels are joined into the stored comment text by submitRateDetails.
     */
    String tag_rapido="",tag_conversacion="",tag_coche="",tag_limpio="",tag_musica="";
    TextView txtnombre;
    Button btnSubmit;
    TextView txt_precio;
    MaterialRatingBar ratingBar;
    MaterialEditText edtComment;
    String nombre_conductor;

    IFCMService mService;
    IGoogleAPI mServicev;

    String foto_cliente;

    String recojoDireccion1;
    String recojoDireccion2;
    String recojodireccionf;
    String recojopromo;
    String recojoCliente;
    String recojoid;
    String recojoidusuario;
    String recojoprecio;
    String recojonombre;
    String recojoPreciasou;
    String recojotelefono;
    String uid_usuario;

    LatLng destino2;
    /**
     * Trip count read from preferences; on submit it is incremented once and written both to
     * Usuarios and back to preferences.
     */
    int cant_viaje;
    SharedPreferences pref;
    Context ctx;

    DatabaseReference rateDetailRef,dbrate;
    FirebaseDatabase database;
    FirebaseAuth auth;
    cBroadcastReciverLocation oB;
    String moneda;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        auth=FirebaseAuth.getInstance();
        ctx=this;

        // Position 5 is written as soon as the screen opens; the submit paths later reset it to 1
        // and clear the driver uid, while the failure paths leave it at 5.
        pref = getApplicationContext().getSharedPreferences(Common.nameSesion, MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();

        editor.putInt(getString(R.string.posicion),5);
        editor.commit();

        database=FirebaseDatabase.getInstance();
        driverInformationRef=database.getReference("Chofer");
        txtnombre=findViewById(R.id.txtnombre);
        txtbuenamusica=findViewById(R.id.txtbuenamusica);
        txtbuenaconversacion=findViewById(R.id.txtconversacion);
        txtbuencoche=findViewById(R.id.txtbuencoche);
        txtlimpioyaseado=findViewById(R.id.txtlimpio);
        txtllego=findViewById(R.id.txtrapido);

        // Each of the five tag buttons toggles the same way: the first tap fills it with
        // curved_shape3 and white text and sets its label, and the next tap restores curved_shape6
        // with black text and clears the label.
        txtllego.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rapido==false) {
                    rapido=true;
                    txtllego.setBackground(getResources().getDrawable(R.drawable.curved_shape3));
                    txtllego.setTextColor(getResources().getColor(R.color.colorWhite));
                    tag_rapido="Llego rapido";
                }else{
                    rapido=false;
                    txtllego.setBackground(getResources().getDrawable(R.drawable.curved_shape6));
                    txtllego.setTextColor(getResources().getColor(R.color.negro));
                    tag_rapido="";
                }


            }
        });

        // Same toggle pattern, for the conversation tag.
        txtbuenaconversacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(conversacion==false) {
                    conversacion=true;
                    txtbuenaconversacion.setBackground(getResources().getDrawable(R.drawable.curved_shape3));
                    txtbuenaconversacion.setTextColor(getResources().getColor(R.color.colorWhite));
                    tag_conversacion="Buena conversación";
                }else{
                    conversacion=false;
                    txtbuenaconversacion.setBackground(getResources().getDrawable(R.drawable.curved_shape6));
                    txtbuenaconversacion.setTextColor(getResources().getColor(R.color.negro));
                    tag_conversacion="";
                }


            }
        });

        // Same toggle pattern, for the car tag.
        txtbuencoche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(coche==false) {
                    coche=true;
                    txtbuencoche.setBackground(getResources().getDrawable(R.drawable.curved_shape3));
                    txtbuencoche.setTextColor(getResources().getColor(R.color.colorWhite));
                    tag_coche="Buen coche";
                }else{
                    coche=false;
                    txtbuencoche.setBackground(getResources().getDrawable(R.drawable.curved_shape6));
                    txtbuencoche.setTextColor(getResources().getColor(R.color.negro));
                    tag_coche="";
                }


            }
        });
        // Same toggle pattern, for the cleanliness tag.
        txtlimpioyaseado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(limpio==false) {
                    limpio=true;
                    txtlimpioyaseado.setBackground(getResources().getDrawable(R.drawable.curved_shape3));
                    txtlimpioyaseado.setTextColor(getResources().getColor(R.color.colorWhite));
                    tag_limpio="Limpio y aseado";
                }else{
                    limpio=false;
                    txtlimpioyaseado.setBackground(getResources().getDrawable(R.drawable.curved_shape6));
                    txtlimpioyaseado.setTextColor(getResources().getColor(R.color.negro));
                    tag_limpio="";
                }


            }
        });
        // Same toggle pattern, for the music tag.
        txtbuenamusica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(musica==false) {
                    musica=true;
                    txtbuenamusica.setBackground(getResources().getDrawable(R.drawable.curved_shape3));
                    txtbuenamusica.setTextColor(getResources().getColor(R.color.colorWhite));
                    tag_musica="Buena musica";
                }else{
                    musica=false;
                    txtbuenamusica.setBackground(getResources().getDrawable(R.drawable.curved_shape6));
                    txtbuenamusica.setTextColor(getResources().getColor(R.color.negro));
                    tag_musica="";
                }


            }
        });

        btnSubmit=findViewById(R.id.btnSubmit);
        ratingBar=findViewById(R.id.ratingBar);
        edtComment=findViewById(R.id.edtComment);
        avatar_image=findViewById(R.id.avatar_image);
        txt_precio=findViewById(R.id.txtprecior);

        mService= Common.getFCMService();


        // recojoDireccion2 and recojodireccionf read the same key, as do recojonombre and
        // recojoCliente, and both user uid fields; a missing key reads as an empty string or as
        // zero trips.
        recojoDireccion2=pref.getString(getString(R.string.nombredir2),"");
        cant_viaje=pref.getInt(getString(R.string.viajesusuario),0);
        recojoprecio=pref.getString(getString(R.string.preciopropuesta),"");
        recojonombre=pref.getString(getString(R.string.cliente),"");
        recojoidusuario=pref.getString(getString(R.string.uid_usuario),"");
        recojoid=pref.getString(getString(R.string.uidconductor),"");
        recojoCliente=pref.getString(getString(R.string.cliente),"");
        recojoDireccion1=pref.getString(getString(R.string.nombredir1),"");
        recojodireccionf=pref.getString(getString(R.string.nombredir2),"");
        recojotelefono=pref.getString(getString(R.string.telefono),"");
        recojopromo=pref.getString(getString(R.string.promo),"");
        moneda=pref.getString(getString(R.string.moneda),"");
        foto_cliente=pref.getString(getString(R.string.foto_cliente),"");
        uid_usuario=pref.getString(getString(R.string.uid_usuario),"");


        // Price shows as currency, a space, then the amount; for example, stored values "S/" and
        // "12.50" display as "S/ 12.50".
        txt_precio.setText(moneda+" "+recojoprecio);
        // Fills the driver name and photo asynchronously from the Chofer node for the stored
        // driver uid.
        mostrardetalle(recojoid);


        // Only the first rating is accepted; the bar is locked afterwards
        ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar materialRatingBar, float v) {
                ratingStars=v;
                try {
                    materialRatingBar.setEnabled(false);
                }catch (Exception e){
                    // If locking the bar throws, the session is reset to position 1 with no driver
                    // uid, keeping the current trip count.
                    SharedPreferences.Editor editor=pref.edit();
                    editor.putInt(getString(R.string.posicion),1);
                    editor.putString(getString(R.string.uidconductor),"");
                    editor.putInt(getString(R.string.viajesusuario),cant_viaje);
                    editor.commit();
                    e.printStackTrace();
                }
            }
        });



        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ratingStars == 0.0){
                    FancyToast.makeText(getApplication(),"Porfavor califique el servicio del conductor",Toast.LENGTH_SHORT,FancyToast.INFO,true).show();
                }else {
                    // One submit per rating; a failed one can be sent again
                    btnSubmit.setEnabled(false);
                    // The order under Pedidos/<uid> is marked concluded without waiting for the
                    // write; this and the steps below run before the rating itself is stored, so
                    // they take effect whatever happens to the rating write.
                    FirebaseDatabase.getInstance()
                            .getReference("Pedidos")
                            .child(uid_usuario)
                            .child("estado")
                            .setValue("concluido");
                    // Clears the shared running flag, then stops the location service.
                    cServiceLocation.serviceRunning=false;
                    stopService(new Intent(RateActivity.this, cServiceLocation.class));
                    // Example: a stored count of 4 becomes 5, which is written to
                    // Usuarios/<uid>/viajes here and to preferences below.
                    cant_viaje=cant_viaje+1;
                    Map<String,Object> updateviaje=new HashMap<>();
                    updateviaje.put("viajes",cant_viaje);
                    FirebaseDatabase.getInstance().getReference("Usuarios").child(recojoidusuario)
                            .updateChildren(updateviaje).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        }
                    });



                    if(oB!=null){
                        oB.cerrar();
                    }
                    // cancelAll clears every notification posted by this app.
                    NotificationManager notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();


                    // The session is reset to position 1 with an empty driver uid before the
                    // rating is sent; submitRateDetails still gets the driver id through recojoid,
                    // which was read from preferences in onCreate.
                    SharedPreferences.Editor editor=pref.edit();
                    editor.putInt(getString(R.string.posicion),1);
                    editor.putString(getString(R.string.uidconductor),"");
                    editor.putInt(getString(R.string.viajesusuario),cant_viaje);
                    editor.commit();

                    submitRateDetails(recojoid);

                }

            }
        });

        mServicev= Common.getGoogleService();

        // Remove the chat messages sent by this user
        bbdd=FirebaseDatabase.getInstance().getReference("Chats");
        // The query reads once; each matching child is deleted by its key with its own
        // removeValue, and a cancelled read leaves the chats in place.
        bbdd.orderByChild("sender").equalTo(uid_usuario).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for(DataSnapshot ds : dataSnapshot.getChildren()) {
                    String id=ds.getKey();

                    FirebaseDatabase.getInstance().getReference("Chats").child(id)
                            .removeValue();

                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });



    }
    private void getData(DataSnapshot dataSnapshot){
        for(DataSnapshot ds : dataSnapshot.getChildren()){
            ds.getKey();


            String ciudad = ds.child("city").getValue(String.class);
            String nombre=ds.child("name").getValue(String.class);

        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Takes one of two paths. With a driver id, it stores the rate and refreshes the driver's
     * average, showing a spinner until the driver update finishes. With an empty id, it only
     * resets the session and returns to MainActivity after 1200 ms. A failed push, cancelled read
     * or failed driver update dismisses the spinner and re-enables submit so the user can retry.
     */
    private void submitRateDetails(String driverId) {
        if(!driverId.equals("")) {
            rateDetailRef = database.getReference("Calificacion");

            android.app.AlertDialog alertDialog = new SpotsDialog(RateActivity.this);
            alertDialog.show();
            Rate rate=new Rate();
            // Stars are stored as text; for example, 4.0 becomes "4.0".
            rate.setRates(String.valueOf(ratingStars));
            // The comment text is the typed comment followed by the five tag labels, separated by
            // "-", and one pass of replace("--","-") shortens runs left by empty tags. Example:
            // "ok" with only the fast and music tags gives "ok-Llego rapido----Buena musica",
            // which becomes "ok-Llego rapido--Buena musica".
            rate.setComments((edtComment.getText().toString()+"-"+tag_rapido+"-"+tag_conversacion+"-"+tag_coche+"-"+tag_limpio+"-"+tag_musica).replace("--","-"));
            rate.setIcon(foto_cliente);

            // push() adds a child with a generated key under Calificacion/<driverId>, so each
            // submit appends a rate rather than replacing one; the average is read only after this
            // write completes.
            rateDetailRef.child(driverId).push().setValue(rate).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // Recompute the driver's average rating from all stored rates, read once
                    rateDetailRef.child(driverId)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                    // Sums every stored rates value, accepting a comma as the
                                    // decimal mark, and divides by the count. Example: "4.0",
                                    // "5,0" and "3.5" sum to 12.5 over 3, and "#.##" formats
                                    // 4.1666… as 4.17. The later comma replace keeps a dot in
                                    // locales that format with commas.
                                    double new_rate_val = 0.0;
                                    int count=0;
                                    for(DataSnapshot postSnapShot : dataSnapshot.getChildren()){
                                        new_rate_val = new_rate_val + Double.parseDouble(String.valueOf(postSnapShot.child("rates").getValue()).replace(",","."));
                                        count++;
                                    }
                                    String promedio=new DecimalFormat("#.##").format(new_rate_val/count).replace(",",".");
                                    // cambiorate writes the same average to Chofer/<recojoid> and
                                    // shows its own toast; the update right after repeats that
                                    // write, and only that second update drives navigation.
                                    cambiorate(promedio);


                                    Map<String, Object> drivermapcalf =new HashMap<>();
                                    drivermapcalf.put("rates",promedio);
                                    driverInformationRef.child(recojoid).updateChildren(drivermapcalf)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    // On success, the spinner closes and the session is
                                                    // reset again. After 1200 ms, MainActivity starts in
                                                    // a fresh task whose flags clear the back stack, so
                                                    // this screen cannot be returned to.
                                                    alertDialog.dismiss();
                                                    SharedPreferences.Editor editor=pref.edit();
                                                    editor.putInt(getString(R.string.posicion),1);
                                                    editor.putString(getString(R.string.uidconductor),"");
                                                    editor.commit();
                                                    Toast.makeText(RateActivity.this, getString(R.string.calificacionenvia), Toast.LENGTH_SHORT).show();
                                                    new android.os.Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Intent goon=new Intent(RateActivity.this,MainActivity.class);
                                                            goon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                            startActivity(goon);
                                                            finish();
                                                        }
                                                    },1200);

                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            alertDialog.dismiss();
                                            btnSubmit.setEnabled(true);
                                            Toast.makeText(RateActivity.this, "Error Calificacion No Enviada", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    alertDialog.dismiss();
                                    btnSubmit.setEnabled(true);
                                    Toast.makeText(RateActivity.this, "Error Calificacion No Enviada", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    alertDialog.dismiss();
                    btnSubmit.setEnabled(true);
                    Toast.makeText(RateActivity.this, "Rate failed", Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            // With no driver id, nothing is written to Calificacion or Chofer, but the user sees
            // the same sent message and reaches MainActivity after 1200 ms.
            android.app.AlertDialog alertDialog = new SpotsDialog(RateActivity.this);
            alertDialog.show();
            SharedPreferences.Editor editor=pref.edit();
            editor.putInt(getString(R.string.posicion),1);
            editor.putString(getString(R.string.uidconductor),"");
            editor.commit();
            Toast.makeText(RateActivity.this, getString(R.string.calificacionenvia), Toast.LENGTH_SHORT).show();
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    alertDialog.dismiss();
                    Intent goon=new Intent(RateActivity.this,MainActivity.class);
                    goon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(goon);
                    finish();
                }
            },1200);
        }
    }


    /**
     * Writes promedio as the driver's rates field; an empty value leaves the map empty, so the
     * update changes nothing. Either way a toast reports success or error.
     */
    private void cambiorate(String promedio) {

        Map<String,Object> editar=new HashMap<>();
        if(!TextUtils.isEmpty(promedio))editar.put("rates",promedio);
        FirebaseDatabase.getInstance().getReference("Chofer").child(recojoid).updateChildren(editar)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()){
                            Toast.makeText(RateActivity.this, getString(R.string.calificacionenvia), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(RateActivity.this, "Estado: Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * goOnline makes sure the database connection is active before the single read of
     * Chofer/<recojoid>.
     */
    private void mostrardetalle(String recojoid) {
        FirebaseDatabase.getInstance().goOnline();

        FirebaseDatabase.getInstance().getReference("Chofer").child(recojoid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The photo and name are shown only when avatarperfil exists; without it, the
                // launcher icon is used and the name keeps its layout text. A missing driver
                // record or a cancelled read leaves the layout defaults.
                if(dataSnapshot.exists()){
                    if(dataSnapshot.child("avatarperfil").exists()) {
                        String fotoconductor = dataSnapshot.child("avatarperfil").getValue().toString();
                        String nombreconductor = dataSnapshot.child("name").getValue().toString();

                        Picasso.get().load(fotoconductor).into(avatar_image);

                        txtnombre.setText(nombreconductor);
                    }else{

                        avatar_image.setImageResource(R.mipmap.ic_launcher);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
