/*
 * Shows one driver's fare offer in a list and lets the rider accept or reject it within 30
 * seconds. setDetails loads the rider's trip data from the session SharedPreferences into fields,
 * vibrates, and starts a draining progress bar with a matching timer. When the timer expires, or
 * when the rider taps Reject, onFinish sends the driver a rejection and deletes that driver's
 * offer. Accept sends an acceptance carrying the stored trip data, marks the request as en route,
 * deletes every offer for the rider and opens the accepted-trip screen. Both paths null
 * countDownTimer, and both buttons do nothing once it is null.
 */
package com.fennovo.pasajero.usuario.Constans;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Activities.MainActivity;
import com.fennovo.pasajero.usuario.Activities.servicio_aceptado;
import com.fennovo.pasajero.usuario.Common.Common;
import com.fennovo.pasajero.usuario.Model.DataMessage;
import com.fennovo.pasajero.usuario.Model.FCMResponse;
import com.fennovo.pasajero.usuario.Model.Token;
import com.fennovo.pasajero.usuario.Remote.IFCMService;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewHolderregateo extends RecyclerView.ViewHolder {

    View mView;

    private ClickListener mClickListener;
    private Context ctx;

    private IFCMService mService;

    /**
     * These are filled from the session by setDetails and later read by sendacepto's message. They
     * stay null until setDetails has run on this holder.
     */
    String telefono,fotousuario,lat,lng,lat2,lng2,uidusuario,nombre_usu,instruccion,metodo,direccion1,direccion2,
            postBodyreca;

    // The bar's animation and the offer's timer from the last bind; null once the offer is
    // answered, so it is answered only once.
    ObjectAnimator animator;
    CountDownTimer countDownTimer;


    public ViewHolderregateo(View itemView) {
        super(itemView);


        mView = itemView;

        // getAdapterPosition is read at tap time, and the listener must already be set through
        // setOnClickListener.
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



    /**
     * mService and mitoken come from the caller. The service is kept in a field and also passed on
     * to both send methods. Each session key that is absent reads as an empty string.
     */
    public void setDetails(Context ctx, String modelo, String nombre, String calificacion,
                           String preciopropuesta, String tiempo, String distancia,
                           String uidconductor, String tokenref, String fotoconductor,
                           IFCMService mService, String mitoken, String logoempresa) {


        this.ctx = ctx;
        this.mService = mService;

        // The same SharedPreferences object is captured by the Accept handler, which writes
        // posicion through it.
        SharedPreferences sp = ctx.getSharedPreferences(Common.nameSesion, Context.MODE_PRIVATE);
        telefono = sp.getString(ctx.getResources().getString(R.string.telefono), "");
        fotousuario = sp.getString(ctx.getResources().getString(R.string.foto_cliente), "");
        lat = sp.getString(ctx.getResources().getString(R.string.iniciolat), "");
        lng = sp.getString(ctx.getResources().getString(R.string.iniciolng), "");
        lat2 = sp.getString(ctx.getResources().getString(R.string.finlat), "");
        lng2 = sp.getString(ctx.getResources().getString(R.string.finlng), "");
        uidusuario = sp.getString(ctx.getResources().getString(R.string.uid_usuario), "");
        nombre_usu = sp.getString(ctx.getResources().getString(R.string.cliente), "");
        instruccion = sp.getString(ctx.getResources().getString(R.string.instruccion), "");
        metodo = sp.getString(ctx.getResources().getString(R.string.metodo), "");
        direccion1 = sp.getString(ctx.getResources().getString(R.string.nombredir1), "");
        direccion2 = sp.getString(ctx.getResources().getString(R.string.nombredir2), "");



        Log.e("ubicacion",lat+"---"+lng);

        // VibrationEffect needs API 26, so older versions use the millisecond overload. Both buzz
        // for one second when the offer appears.
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(1000);
        }


        ProgressBar progressBar = mView.findViewById(R.id.pb_loading);

        // The bar and the timer share this 30000 ms duration, so the bar reaches empty just as the
        // offer expires.
        int animationDuration = 30000; // 30 segundos
        CircleImageView Foto = mView.findViewById(R.id.propu_fotoconductor);
        ImageView foto_emp = mView.findViewById(R.id.image_empresa);
        TextView Nombre = mView.findViewById(R.id.propu_nombreconductor);
        TextView Modelo = mView.findViewById(R.id.propu_modeloconductor);
        TextView Precio = mView.findViewById(R.id.propu_precioconductor);
        TextView Tiempo = mView.findViewById(R.id.propu_tiempoconductor);
        TextView Distancia = mView.findViewById(R.id.propu_distanciaconductor);
        TextView Calificacion = mView.findViewById(R.id.propu_calificacionconductor);
        Button btnRechazar = mView.findViewById(R.id.btnrechazar);
        Button btnAceptar = mView.findViewById(R.id.btnaceptar);

        // A rebound holder drops the previous offer's bar animation and timer first.
        if (animator != null) {
            // Without this cancel, a reused holder would run two timers, and the older one would
            // later reject an offer that is no longer shown.
            animator.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Animates the bar's progress property linearly from 100 to 0, so it reads 50 after 15
        // seconds. ObjectAnimator reaches setProgress through the property name.
        animator = ObjectAnimator.ofInt(progressBar, "progress", 100, 0);
        animator.setDuration(animationDuration);
        animator.setInterpolator(new LinearInterpolator());
// Iniciar la animación
        animator.start();

        // The timer ticks every 1000 ms, but only onFinish acts, once 30000 ms have passed.
        countDownTimer = new CountDownTimer(animationDuration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Nulling the timer first makes both buttons do nothing from here on, so a late
                // tap cannot answer this offer a second time.
                countDownTimer = null;
                sendrechazo(uidconductor, mService, nombre_usu, "rechazado");


                // Removes only this driver's offer, at Propuestas/uidusuario/uidconductor; offers
                // from other drivers stay in place.
                FirebaseDatabase.getInstance().getReference("Propuestas").
                        child(uidusuario).
                        child(uidconductor).
                        removeValue();

            }
        }.start();





        // A null or empty URL skips the load and leaves the view's current image in place.
        if (fotoconductor != null && !TextUtils.isEmpty(fotoconductor)) {


            Picasso.get().load(fotoconductor).into(Foto);
        }

        if (logoempresa != null && !TextUtils.isEmpty(logoempresa)) {


            Picasso.get().load(logoempresa).into(foto_emp);
        }
        Calificacion.setText(calificacion);
        Nombre.setText(nombre);
        Modelo.setText(modelo);
        // Fixed units are appended to the values, so "5" becomes "5 min." and "300" becomes "300
        // metros  ".
        Tiempo.setText(tiempo + " min.");
        Precio.setText(Common.moneda + preciopropuesta);
        Distancia.setText(distancia + " metros  ");


        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only an unanswered offer can be accepted. After a timeout or a rejection,
                // countDownTimer is null and the tap does nothing.
                if (countDownTimer != null) {


                    Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // A longer 1.5-second buzz confirms the acceptance, with the same API 26
                        // split as on arrival.
                        vibrator.vibrate(VibrationEffect.createOneShot(1500, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(1500);
                    }


                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt(ctx.getResources().getString(R.string.posicion), 2);
                    // commit writes synchronously, so posicion 2 is stored before the next screen
                    // starts.
                    editor.commit();

                    // Cancelling the timer and then nulling it keeps the timeout from also
                    // rejecting this accepted offer.
                    countDownTimer.cancel();
                    countDownTimer = null;
                    // The request at Solicitudes/envio_tipo/uidusuario gets the status "En Camino"
                    // and the driver's name. updateChildren leaves the node's other children as
                    // they are.
                    Map<String, Object> map = new HashMap<>();
                    map.put("status", "En Camino");
                    map.put("conductor", nombre);

                    FirebaseDatabase.getInstance().getReference("Solicitudes").
                            child(MainActivity.envio_tipo)
                            .child(uidusuario)
                            .updateChildren(map)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {


                                }
                            });


                    // Deletes every offer for this rider, not only this driver's offer as the
                    // reject path does.
                    FirebaseDatabase.getInstance().getReference("Propuestas").
                            child(uidusuario).
                            removeValue();

                    sendacepto(uidconductor, mService, nombre_usu, "aceptado", mitoken, preciopropuesta, tiempo);

                    Intent intent0 = new Intent(ctx, servicio_aceptado.class);
                    intent0.putExtra("idconductor", uidconductor);
                    intent0.putExtra("preciopropuesta", preciopropuesta);
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Context
                    // that is not an Activity.
                    intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent0);

                }
            }
        });
        btnRechazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // cancel stops the scheduled finish, and onFinish is then called directly. A
                // rejection therefore runs the same steps as a timeout, and runs them once.
                if (countDownTimer != null) {

                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }

            }
        });
    }


    /**
     * Reads the driver's push token once from Tokens, keyed by driver uid, and sends a data
     * message through ifcService for each match. Keys are unique, so at most one token matches,
     * and no match sends nothing. The payload mixes the arguments with the rider fields loaded by
     * setDetails, so setDetails must have run on this holder first.
     */
    public void sendacepto(final String uidconductor, IFCMService ifcService, String nombre, String solicitud, String mitoken, String preciopropuesta, String tiempo) {


        FirebaseDatabase.getInstance().getReference("Tokens")
                .orderByKey()
                .equalTo(uidconductor)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        for (DataSnapshot postSnapShot : snapshot.getChildren()) {


                            Token token = postSnapShot.getValue(Token.class);
                            Map<String, String> content = new HashMap<>();
                            content.put("customer", mitoken);
                            content.put("nombre", nombre);
                            content.put("solicitud", solicitud);
                            content.put("lat", lat);
                            content.put("lng", lng);
                            content.put("lat2", lat2);
                            content.put("lng2", lng2);
                            content.put("uid", uidusuario);
                            content.put("foto", fotousuario);
                            content.put("telefono", telefono);
                            content.put("tiempo", tiempo);
                            content.put("precio", preciopropuesta);
                            content.put("instruccion", instruccion);
                            content.put("metodo",metodo);
                            content.put("direccion1",direccion1);
                            content.put("direccion2",direccion2);


                            DataMessage dataMessage = new DataMessage(token.getToken(), content);

                            // enqueue sends the message asynchronously. A success of 1 triggers
                            // nothing further, and only failures are logged.
                            ifcService.sendMessage(dataMessage)
                                    .enqueue(new Callback<FCMResponse>() {
                                        @Override
                                        public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                                            if (response.body() != null && response.body().success == 1) {


                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<FCMResponse> call, Throwable t) {
                                            Log.e("ERROR", t.getMessage());
                                        }
                                    });


                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.e("ERROR", error.getMessage());
                    }
                });
    }


    /**
     * Uses the same token lookup and send as sendacepto, but the payload carries only nombre and
     * solicitud. It reads none of the trip fields set by setDetails.
     */
    public void sendrechazo(final String uidconductor, IFCMService ifcService, String nombre, String solicitud) {
        FirebaseDatabase.getInstance().getReference("Tokens")
                .orderByKey()
                .equalTo(uidconductor)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for (DataSnapshot postSnapShot : snapshot.getChildren()) {


                            Token token = postSnapShot.getValue(Token.class);
                              /*enviar solicitud*/

                            Map<String, String> content = new HashMap<>();
                            content.put("nombre", nombre);
                            content.put("solicitud", solicitud);


                            DataMessage dataMessage = new DataMessage(token.getToken(), content);

                            ifcService.sendMessage(dataMessage)
                                    .enqueue(new Callback<FCMResponse>() {
                                        @Override
                                        public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                                            if (response.body() != null && response.body().success == 1) {


                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<FCMResponse> call, Throwable t) {
                                            Log.e("ERROR", t.getMessage());
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.e("ERROR", error.getMessage());
                    }
                });
    }


    /**
     * The click handlers read this field at tap time, so it must be set before the row is tapped.
     */
    public void setOnClickListener(ViewHolderregateo.ClickListener clickListener) {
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
