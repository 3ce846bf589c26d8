package com.fennovo.pasajero.usuario.Model;

/**
 * The answer of fcm/send: success counts the messages delivered.
 */
public class FCMResponse {
    public int success;
}
