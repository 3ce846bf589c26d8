/*
 * Receiver whose onReceive ignores every broadcast. It holds a Context through which iniciar
 * starts and cerrar stops cServiceLocation, so setContext must be called before either.
 */
package com.fennovo.pasajero.usuario.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class cBroadcastReciverLocation extends BroadcastReceiver {
    Context context_;
    public cBroadcastReciverLocation() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {


    }
    public void setContext(Context x){
        this.context_=x;
    }
    public void iniciar(){
        context_.startService(new Intent(context_,cServiceLocation.class));
    }
    public void cerrar(){
        context_.stopService(new Intent(context_,cServiceLocation.class));
    }
}
