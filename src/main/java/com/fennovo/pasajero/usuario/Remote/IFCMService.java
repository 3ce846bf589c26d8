/*
 * Retrofit interface that POSTs a DataMessage as the JSON body to the relative path fcm/send. It
 * sends fixed content-type and authorization headers and returns a call for an FCMResponse.
 */
package com.fennovo.pasajero.usuario.Remote;

import com.fennovo.pasajero.usuario.Model.DataMessage;
import com.fennovo.pasajero.usuario.Model.FCMResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IFCMService {
    @Headers({
            "Content-Type:application/json",
            "Authorization:key=YOUR_FCM_SERVER_KEY"
    })

    @POST("fcm/send")
    Call<FCMResponse> sendMessage(@Body DataMessage body);
}
