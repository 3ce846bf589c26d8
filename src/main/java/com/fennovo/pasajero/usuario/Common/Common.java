package com.fennovo.pasajero.usuario.Common;

import android.os.Handler;
import android.os.Looper;

import com.fennovo.pasajero.usuario.Remote.IFCMService;
import com.fennovo.pasajero.usuario.Remote.IGoogleAPI;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Values shared by every screen: the session preferences file, the currency, the fare settings and
 * the Retrofit services.
 */
public class Common {

    // The preferences file of the session
    public static final String nameSesion = "misesion";

    // Base URLs of the servers; a start or a test points them at this machine.
    public static String fcmURL = System.getProperty("fcm.url", "https://fcm.googleapis.com/");
    public static String googleAPIUrl = "https://maps.googleapis.com/";

    public static String moneda = "$";

    // Added to every fare. A multiple of 0.50 keeps the rounded fares at two decimals.
    public static double valor_agregado = 0.50;

    // The distance of the last fare computed, in km.
    public static double km_viaje_gratis = 0.0;

    public static IFCMService getFCMService() {
        return retrofit(fcmURL).create(IFCMService.class);
    }

    public static IGoogleAPI getGoogleService() {
        return retrofit(googleAPIUrl).create(IGoogleAPI.class);
    }

    private static Retrofit retrofit(String baseUrl) {
        // Answers come on the main thread, as Retrofit gives them on a device
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
