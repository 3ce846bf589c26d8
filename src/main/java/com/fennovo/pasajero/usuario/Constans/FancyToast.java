package com.fennovo.pasajero.usuario.Constans;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast with a type. Only INFO is used: a plain toast.
 */
public class FancyToast {
    public static final int INFO = 4;

    public static Toast makeText(Context context, String message, int duration, int type, boolean icon) {
        return Toast.makeText(context, message, duration);
    }
}
