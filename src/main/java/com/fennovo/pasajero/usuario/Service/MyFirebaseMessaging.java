/*
 * Handles incoming Firebase Cloud Messaging data messages and picks one action by the exact value
 * of the "title" field. Arrival and drop-off store the trip position (3 and 4), open an activity
 * and post a notification. A driver cancellation stores position 1 and reopens Splash, and
 * "Cancelado" only sends a local broadcast. Proposals play a sound and post an alert, broadcast
 * messages are downloaded, saved and announced, and chats post a notification. Each notification
 * has an API 26+ variant that registers its own channel and a legacy variant without one.
 * Preferences, database and time zone are reloaded for every message, and any exception during
 * handling is caught and printed.
 */
package com.fennovo.pasajero.usuario.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Activities.MainActivity;
import com.fennovo.pasajero.usuario.Activities.MessageActivity;
import com.fennovo.pasajero.usuario.Activities.Notificaciones;
import com.fennovo.pasajero.usuario.Activities.RateActivity;
import com.fennovo.pasajero.usuario.Activities.Splash;
import com.fennovo.pasajero.usuario.Activities.servicio_aceptado;
import com.fennovo.pasajero.usuario.Common.Common;
import com.fennovo.pasajero.usuario.Constans.NotificationHelper;
import com.fennovo.pasajero.usuario.Helper.Utilities;
import com.fennovo.pasajero.usuario.Model.PushNotification;
import com.fennovo.pasajero.usuario.Remote.IFCMService;
import com.fennovo.pasajero.usuario.database.SqliteDatabase;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessaging extends FirebaseMessagingService {

    private static final String TAG = "ContentValues";
    SharedPreferences pref;
    Context ctx;
    IFCMService mService;
    private SqliteDatabase mDatabase;
    /**
     * Time zone read from preferences for each message, empty when unset; used to date stored
     * messages.
     */
    String zonahoraria;
    /**
     * Picture for the current "Mensaje" notification; null when the download fails.
     */
    Bitmap bitmap;
    /**
     * Created only for a "Propuesta" message, with a new player for each one.
     */
    MediaPlayer mediaPlayer;
    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        // The refreshed token is only logged here; nothing here stores or sends it.
        Log.e("NEW_TOKEN", "token refreshed");

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {
            Log.e(TAG, "From: " + remoteMessage);

            ctx = this;

            //obtenemos una instancia de nuestra variable iFCMService
            mService = Common.getFCMService();
            // A new database helper and preference handle are taken for every message, so these
            // fields belong to the message being handled.
            mDatabase = new SqliteDatabase ( this );
            // This is the same preferences file that holds the trip position written below.
            pref = getApplicationContext().getSharedPreferences(Common.nameSesion, MODE_PRIVATE);
            zonahoraria = pref.getString( getString(R.string.zona_horaria), "" );

            if (remoteMessage.getData() != null)
            {
                Map<String, String> data = remoteMessage.getData();
                // A missing title leaves clave null, and the first equals below throws; the outer
                // catch swallows it, so the message is ignored.
                String clave = data.get("title");
                // Any other field that is absent is null; each branch reads only the fields it
                // needs.
                String message = data.get("message");
                String body = data.get("body");
                String idco= data.get("id_co");
                String customerco= data.get("customerco");
                String precio= data.get("precio");
                String imagen= data.get("image");
                Handler handler_;
                // Titles are compared exactly and case-sensitively; a title that matches no branch
                // produces no action.
                if (clave.equals("Cancelado"))
                {
                    handler_ = new Handler(Looper.getMainLooper());
                    handler_.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    // Only a local broadcast: unlike conductorcancela, this case leaves the stored
                    // trip position alone.
                    Intent intent = new Intent("cancel_pickup");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
                else if (clave.equals("LLEGO"))
                {

                    //guardamos la posición 3 que es cuando el conductor llega al punto de recogida
                    SharedPreferences.Editor editor = pref.edit();
                    // commit writes synchronously, so position 3 is stored before the countdown
                    // service and the activity are started.
                    editor.putInt( getString(R.string.posicion), 3);
                    editor.commit();


                    //iniciamos el servicio del contador
                    startService(new Intent(this, CountdownTimerService.class));


                    //llamamos a la actividad del servicio aceptado
                    Intent myIntent = new Intent(getBaseContext(), servicio_aceptado.class);
                    // Driver ID and price come from id_co and precio; either is null if the
                    // message lacks it.
                    myIntent.putExtra("idconductor",idco);
                    myIntent.putExtra("preciopropuesta",precio);
                    // NEW_TASK is required to start an activity from a service; CLEAR_TOP reuses a
                    // running servicio_aceptado by closing the activities above it.
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    startActivity(myIntent);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        showArrivedNotificationAPI26(message);
                    }
                    else
                        showArrivedNotification(message);
                }
                else if(clave.equals("conductorcancela"))
                {
                    // The driver-side cancellation resets the trip position to 1 and returns to
                    // Splash; the message text is not shown.
                    cancelandousuario(message);
                }
                else if (clave.equals("DropOff"))
                {

                    //guardamos la posición 4 que es cuando el usuario finaliza el servicio
                    SharedPreferences.Editor editor = pref.edit();
                    // Position 4 is committed before the notification and the rating screen.
                    editor.putInt( getString(R.string.posicion), 4);
                    editor.commit();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        showfinalizaycalificaO(message);
                    }
                    else
                        showfinalizaycalifica(message);

                    // RateActivity receives the price under "precio" and starts after the drop-off
                    // notification has been posted.
                    Intent intent = new Intent( this , RateActivity.class );
                    intent.putExtra("precio",precio);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                else if (clave.equals("Propuesta"))
                {
                    // Only a proposal plays the sound; the player lets go of itself when it ends
                    mediaPlayer = MediaPlayer.create(this, R.raw.on );
                    mediaPlayer.setVolume( 100, 100 );
                    mediaPlayer.setLooping( false );
                    mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    mediaPlayer.start();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        showreporte0(body,precio);
                    }
                    else
                    {
                        showreporte(body,precio);
                    }
                }
                else if (clave.equals("Mensaje"))
                {
                    // Blocking download on the current thread before anything is shown; bitmap is
                    // null if it fails.
                    bitmap = getBitmapfromUrl(imagen);
                    // Reads remoteMessage.getNotification(), or for a data-only message the
                    // data's body.
                    sendNewPromoBroadcast(remoteMessage,imagen);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Both variants show the same body text and picture; only the API 26+ one
                        // opens Notificaciones when tapped.
                        shownotificacioncomunicado(bitmap,body);
                    }
                    else
                        shownotificacioncomunicadomen(bitmap,body);

                }
                else if(clave.equals("Chat"))
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // customerco and id_co go into the chat screen's intent; the legacy
                        // variant shows only the text.
                        shownotificacionchato(customerco,idco,message);
                    }
                    else
                        shownotificacionchat(message);
                }
            }



        }
        catch (Exception ex)
        {
            // A failure ends handling of this message here, but steps already done, such as a
            // committed position or a started activity, stay in effect.
            ex.printStackTrace();
        }
    }

    /**
     * Legacy message notification with a fixed ID 2, so a newer message replaces an older one; its
     * tap intent is empty.
     */
    private void shownotificacioncomunicadomen(Bitmap bitmap, String te) {
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(),
                PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext() );
        mBuilder.setAutoCancel( true )
                .setDefaults( Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND )
                .setWhen( System.currentTimeMillis() )
                .setSmallIcon( R.drawable.logaso )
                .setContentTitle( "Mensaje" )
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setContentText(te)
                .setContentIntent(pendingIntent);
        NotificationManager manager;
        manager = (NotificationManager)this.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(2 , mBuilder.build() );

    }

    /**
     * A tap opens Notificaciones in a fresh task, since CLEAR_TASK removes whatever that task
     * held. The notification ID is the current time in milliseconds cast to int, which gives each
     * message its own notification.
     */
    private void shownotificacioncomunicado(Bitmap bitmap,String te) {
        Intent mydpintent;
        mydpintent = new Intent(this, Notificaciones.class);
        mydpintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, mydpintent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri sound;
        sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationHelper notificationHelper = new NotificationHelper(getBaseContext());
        Notification.Builder builder = notificationHelper.getRapiNotification("Mensaje",bitmap, te, contentIntent, sound);
        notificationHelper.getManager().notify((int) System.currentTimeMillis(), builder.build());
    }

    /**
     * Inclusive at both ends: getRandomNumber(0, 1000) is nextInt(1001) + 0, one of 1001 values.
     * Used as notification IDs so that proposals usually stack rather than replace each other.
     */
    private int getRandomNumber(int min,int max) {
        return (new Random()).nextInt((max - min) + 1) + min;
    }

    /**
     * Every arrival notification goes to the one "LLEGO" channel, whatever the message text.
     */
    private void showArrivedNotificationAPI26(String te) {
        String NOTIFICATION_CHANNEL_ID = "LLEGO";
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_HIGH lets the arrival alert appear as a heads-up; registering the
            // existing channel again does not change its importance.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "LLEGO", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        builder.setAutoCancel(true)
                .setWhen(System .currentTimeMillis())
                .setSmallIcon(R.drawable.logoe )
                .setContentTitle("Conductor esperando")
                .setContentText("🚖 Su conductor acaba de llegar 🚖" )
                .setContentInfo( "Tu conductor espera por ti");

        // ID 1 is shared with the drop-off notifications and the legacy arrival notification, so
        // each replaces the one before.
        notificationManager.notify(1, builder.build())
        ;
    }
    /**
     * Commits position 1 and then reopens Splash in a new task; te is not used.
     */
    private void cancelandousuario(String te) {

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt( getString(R.string.posicion), 1);
        editor.commit();

        Intent intent = new Intent(this, Splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showArrivedNotification(String te) {
        Intent intent = new Intent();
        // The pending intent wraps an empty Intent with FLAG_ONE_SHOT, so it can be sent only
        // once.
        PendingIntent mainActivity= PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext() );
        mBuilder.setAutoCancel( true )
                .setDefaults( Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND )
                .setWhen( System.currentTimeMillis() )
                .setSmallIcon( R.drawable.logoe )
                .setContentTitle( "LLEGO" )
                .setContentText( te )
                .setContentIntent(mainActivity);
        NotificationManager manager;
        manager = (NotificationManager)this.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify( 1 , mBuilder.build() );

    }
    /**
     * Opens an HTTP connection and decodes the stream on the calling thread. Any exception, such
     * as a null or malformed URL or a failed connection, returns null, and a stream that is not a
     * decodable image also yields null from BitmapFactory.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection =
                    (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Saves the message as a PushNotification row, dated with the stored time zone, and sends the
     * local "carga" broadcast only after the row is written.
     */
    private void sendNewPromoBroadcast(RemoteMessage remoteMessage,String imagen)
    {

        // A data-only message keeps what its notification shows: "Mensaje" and the body
        RemoteMessage.Notification aviso = remoteMessage.getNotification();
        String titulo = aviso != null ? aviso.getTitle() : "Mensaje";
        String cuerpo = aviso != null ? aviso.getBody() : remoteMessage.getData().get("body");
        // The image URL is stored as received, even when its download failed.
        PushNotification msj=new PushNotification(titulo,cuerpo, Utilities.obtenerFechaActual(zonahoraria),imagen);
        Log.e(TAG, "comunicado1: "+ titulo);
        Log.e(TAG, "comunicado2: "+ cuerpo);
        mDatabase.addNotification(msj);

        Handler handler_;
        handler_ = new Handler(Looper.getMainLooper());
        handler_.post(new Runnable() {
            @Override
            public void run() {

            }
        });

        Intent intent = new Intent("carga");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

    }

    /**
     * Legacy drop-off notification with fixed text; te is ignored, and ID 1 replaces an arrival
     * notification.
     */
    private void showfinalizaycalifica(String te) {
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(),
                PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext() );
        mBuilder.setAutoCancel( true )
                .setDefaults( Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND )
                .setWhen( System.currentTimeMillis() )
                .setSmallIcon( R.drawable.logoe )
                .setContentTitle( "Viaje finalizado" )
                .setContentText("Gracias por confiar en nosotros")
                .setContentIntent(pendingIntent);
        NotificationManager manager;
        manager = (NotificationManager)this.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify( 1 , mBuilder.build() );
    }
    /**
     * API 26+ drop-off notification. Tapping it opens RateActivity. Like
     * showArrivedNotificationAPI26, it has one channel, "DropOff".
     */
    private void showfinalizaycalificaO(String te) {
        PendingIntent contentIntent = PendingIntent.getActivity(
                this, 0, new Intent(getBaseContext(), RateActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        String NOTIFICATION_CHANNEL_ID = "DropOff";
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Viaje finalizado exitosamente", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        builder.setAutoCancel(true)
                .setWhen(System .currentTimeMillis())
                .setSmallIcon(R.drawable.logoe )
                .setContentIntent(contentIntent)
                .setContentTitle("Viaje finalizado exitosamente")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("☺️ gracias por la preferencia, somos  " + getString(R.string.app_name) +
                        " Seguridad y garantia las 24 horas del dia"))
                .setContentInfo( "Viaje finalizado exitosamente");

        notificationManager.notify(1, builder.build());
    }
    /**
     * Legacy proposal notification: the title is the body text and the content shows Common.moneda
     * followed by the price; a random ID keeps several proposals apart.
     */
    private void showreporte(String te,String precio) {
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(),
                PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext() );
        mBuilder.setAutoCancel( true )
                .setDefaults( Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND )
                .setWhen( System.currentTimeMillis() )
                .setSmallIcon( R.drawable.logoe )
                .setContentTitle( ""+ te )
                .setContentText( "Acepta tu viaje por " + Common.moneda + precio )
                .setContentIntent(pendingIntent);
        NotificationManager manager;
        manager = (NotificationManager)this.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(getRandomNumber(0, 1000) , mBuilder.build() );

    }
    private void showreporte0(String te,String precio ) {
        // Tapping the proposal opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this, 0, new Intent(getBaseContext(), MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        // One "Propuesta" channel; its name follows the latest body text.
        String NOTIFICATION_CHANNEL_ID = "Propuesta";
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, te + " Acepte tu viaje por el precio ofrecido", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true );
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Before API 26 the vibration pattern is a 0 ms delay, 1000 ms on, 500 ms off and 1000 ms
        // on; from API 26 the channel's settings govern vibration instead.
        builder.setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setWhen(System .currentTimeMillis())
                .setVibrate(new long[]{0, 1000, 500, 1000})
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.logoe )
                .setContentIntent(contentIntent)
                .setContentTitle( te + " quiere aceptar tu viaje")
                .setContentText("Acepta tu viaje por el precio ofrecido" );

        notificationManager.notify(getRandomNumber(0, 1000), builder.build());
    }
    private void shownotificacionchat(String te) {
        // Legacy chat notification; ID 5 replaces the previous chat notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(), PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext() );
        mBuilder.setAutoCancel( true )
                .setDefaults( Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND )
                .setWhen( System.currentTimeMillis() )
                .setSmallIcon(R.drawable.logoe )
                .setContentTitle("Chat de conductor")
                .setContentText("Su conductor dice: "+te)
                .setContentIntent( pendingIntent );
        NotificationManager manager;
        manager = (NotificationManager)this.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify( 5 , mBuilder.build() );
    }
    /**
     * The chat screen gets the driver ID as "userid" and the customerco value as "tokensito". With
     * request code 0 and FLAG_UPDATE_CURRENT, the latest chat's extras overwrite those of any
     * earlier pending intent.
     */
    private void shownotificacionchato(String tokensin,String idconductor, String mensaje) {
        Intent intent1=new Intent(this, MessageActivity.class);
        intent1.putExtra("userid",idconductor);
        intent1.putExtra("tokensito",tokensin);
        PendingIntent contentIntent = PendingIntent.getActivity(
                this, 0, intent1,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Chat");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The "Chat" channel takes the message text as its name, so the channel's name follows
            // the latest message.
            NotificationChannel notificationChannel = new NotificationChannel("Chat", mensaje, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true );
            notificationManager.createNotificationChannel(notificationChannel);
        }
        builder.setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setWhen(System .currentTimeMillis())
                .setVibrate(new long[]{0, 1000, 500, 1000})
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.logoe )
                .setContentIntent(contentIntent)
                .setContentTitle( "Mensaje")
                .setContentText("conductor dice: "+ mensaje );

        // ID 5 is shared with the legacy variant, so only the latest chat notification is shown.
        notificationManager.notify(5, builder.build());
    }

}
