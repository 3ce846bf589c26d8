package com.fennovo.pasajero.usuario.Helper;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utilities {

    // The current date and time in the given zone (e.g. "America/Bogota"), the device's when empty
    public static String obtenerFechaActual(String zonaHoraria) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        if (!TextUtils.isEmpty(zonaHoraria)) {
            format.setTimeZone(TimeZone.getTimeZone(zonaHoraria));
        }
        return format.format(new Date());
    }
}
